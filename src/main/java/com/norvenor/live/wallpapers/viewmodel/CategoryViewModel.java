/*
 * Holds the picked category in a MutableLiveData that is exposed read-only; observers get the
 * latest value when they subscribe and again on each later set.
 */
package com.norvenor.live.wallpapers.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.norvenor.live.wallpapers.network.entity.DrawerLabelBean;

/**
 * The category last picked on the category tab. It is scoped to the activity, so the 3D, lighting
 * and 4K lists observe it and switch to the category of their type.
 */
public class CategoryViewModel extends ViewModel {
    private final MutableLiveData<DrawerLabelBean.DataBean> mDataBean = new MutableLiveData<>();

    public LiveData<DrawerLabelBean.DataBean> getDataBean() {
        return mDataBean;
    }

    public void setDataBean(DrawerLabelBean.DataBean dataBean) {
        // setValue must run on the main thread; a background caller would need postValue.
        mDataBean.setValue(dataBean);
    }
}
