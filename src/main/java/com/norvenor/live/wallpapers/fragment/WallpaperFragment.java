/*
 * Hosts three wallpaper lists (3D, lighting, 4K) as pages of a ViewPager, with a TabLayout above
 * them. newInstance stores the VIP flag in the arguments. onCreateView inflates the layout, and
 * the framework calls onActivityCreated after it. That method reads the flag back and builds the
 * pages, so the tab and pager views already exist when they are looked up.
 */
package com.norvenor.live.wallpapers.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.adapter.BaseFragmentAdapter;

import java.util.ArrayList;

public class WallpaperFragment extends BaseFragment {

  public static final String TAG = "WallpaperFragment";
  public BaseFragmentAdapter mFragmentAdapter;

  /**
   * Builds the pages only when no adapter with pages exists yet, so a repeated call does not
   * create a second set of child fragments. Tab titles come from the string array by position, so
   * the array's order must follow the list below.
   */
  private void initViewPager(boolean isVipUser) {
    if (mFragmentAdapter == null || mFragmentAdapter.getCount() <= 0) {
      ArrayList<Fragment> list = new ArrayList<>();
      list.add(ThreeDFragment.newInstance(isVipUser));
      list.add(LightingFragment.newInstance(isVipUser));
      list.add(FourKFragment.newInstance(isVipUser));
      String[] tabs = getResources().getStringArray(R.array.array_wallpapers);

      TabLayout tlTab = findViewById(R.id.tl_tab);
      ViewPager vpContent = findViewById(R.id.vp_fragment);
      mFragmentAdapter =
          new BaseFragmentAdapter(getChildFragmentManager(), list, tabs);
      vpContent.setAdapter(mFragmentAdapter);
      //设置预加载数量
      vpContent.setOffscreenPageLimit(list.size());
      //将tablayout与viewpager关联起来
      tlTab.setupWithViewPager(vpContent);

      vpContent.setCurrentItem(0);
    }
  }

  public static WallpaperFragment newInstance(boolean isVipUser) {
    WallpaperFragment fragment = new WallpaperFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("is_vip_user", isVipUser);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Bundle bundle = getArguments();
    // Without arguments, the pages are built as for a non-VIP user.
    boolean isVipUser = false;
    if (bundle != null) {
      isVipUser = bundle.getBoolean("is_vip_user");
    }
    initViewPager(isVipUser);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_wallpaper, container, false);
  }

}
