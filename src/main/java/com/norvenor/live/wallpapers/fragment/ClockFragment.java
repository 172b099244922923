/*
 * Shows a three-column grid of clock wallpapers fetched page by page from the server, with
 * pull-to-refresh, load-more on scroll and a preview screen. When external storage is not mounted,
 * a placeholder layout is inflated and nothing is set up. Locked items go through a rewarded-video
 * dialog: earning the reward stores the item's id in a persisted set, and closing the ad then
 * opens the preview. Each server response passes through saveDataToLocal, which merges it into a
 * cached JSON list, and then refreshRvListData, which sets lock flags and either replaces or
 * appends adapter data depending on mPageIndex.
 */
package com.norvenor.live.wallpapers.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.adapter.ClockAdapter;
import com.norvenor.live.wallpapers.fourdwallpaper.ClockPreviewActivity;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.entity.ClockWallpaperResponse;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.ui.GridWallpaperDecoration;
import com.norvenor.live.wallpapers.ui.LoadMoreRecyclerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.wallpaper.typetoken.ClockListTypeToken;
import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.tracker.FirebaseTracker;
import app.feedback.dialog.RewardVideoDialog;
import app.ads.interstitial.InterstitialAdHolder;
import app.ads.interstitial.AdPlacement;
import app.image.codec.ImageUtils;

import security.mobo.security.SecurityMgr;

public class ClockFragment extends BaseFragment implements View.OnClickListener, LoadMoreRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = ClockFragment.class.getSimpleName();

    public ClockAdapter mAdapter;
    public RewardVideoDialog mRewardedAdDialog;
    public InterstitialAdHolder mIntersititalInterrupt;
    /**
     * This is the adapter item position, not the data position; onReward and onClose read it after
     * the ad finishes to find the item again.
     */
    public int mCheckedIndex;//当前选中的index
    /**
     * Set in onReward and read in onClose, so the preview opens only if the reward was earned
     * before the ad closed; it is cleared after use.
     */
    public boolean mHasRewardedVideoCompleted;
    public Set<Integer> mUnLockIds;//已解锁的id集合
    public SwipeRefreshLayout mSwipeLayout;
    public LoadMoreRecyclerView mRvList;
    public LinearLayout mLoading, mLoadFail;
    public boolean isVipUser = false;
    /**
     * Number of pages loaded so far; requests ask for page mPageIndex + 1, and it only advances
     * after a non-empty page.
     */
    public int mPageIndex = 0;

    public static ClockFragment newInstance(boolean isVipUser) {
        ClockFragment fragment = new ClockFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_vip_user", isVipUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                inflater.inflate(R.layout.fragment_clock, container, false) :
                inflater.inflate(R.layout.empty_view_perm, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Same check as onCreateView, so setup is skipped whenever the placeholder layout was
        // inflated.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return;

        initView();
        initData();
    }

    private void initView() {
        mSwipeLayout = findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(R.color.gray);
        mSwipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first page arrives; refreshRvListData enables it.
        mSwipeLayout.setEnabled(false);
        mLoading = findViewById(R.id.loading);
        mLoadFail = findViewById(R.id.ll_load_fail);
        findViewById(R.id.btn_refresh).setOnClickListener(this);

        mRvList = findViewById(R.id.rv_list);

        initRewardedAdDialog();
        initInterstitialAd(AdPlacement.INTERSTITIAL_1012);

        // A separate interstitial, shown from onClose when the reward dialog's ad closes without a
        // reward.
        mIntersititalInterrupt = new InterstitialAdHolder(AdPlacement.INTERSTITIAL_1032, getActivity());
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_refresh) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            // The retry button reloads from page one, showing the spinner instead of the failure
            // view meanwhile.
            onRefresh();
        }
    }


    private void initData() {

        mAdapter = new ClockAdapter(getContext(), !isVipUser);
        mAdapter.setOnItemClickListener(this::onItemClick);
        // Converts 8dp to pixels, rounding to nearest; at density 2.75 that is 22.0 + 0.5 = 22.5,
        // truncated to 22 px.
        int space = (int) (getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        mRvList.addItemDecoration(new GridWallpaperDecoration(space));
        mRvList.setHasFixedSize(true);
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvList.setAdapter(mAdapter);
        mRvList.setOnLoadMoreListener(this);

        // Copied into a HashSet so onReward can add ids and write the whole set back under the
        // same key.
        mUnLockIds = new HashSet<>(AppSettings.getInstance().getIntSet("clock_unlock_ids"));

        // Offline start shows the failure view, whose refresh button is the only way to trigger
        // the first load.
        if (ImageUtils.isNetworkConnected(getContext())) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            requestDataFromServer();
        } else {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);
        }
    }

    private void initRewardedAdDialog() {
        mRewardedAdDialog = new RewardVideoDialog(getActivity(), AdPlacement.REWARD_1010, "clock");
        mRewardedAdDialog.rewardListener = mOnRewardListener;
        // Both ways of dismissing the dialog without a reward show an interstitial instead
        mRewardedAdDialog.cancelListener = () -> showInterAdWhenRewardedAdCancel();
        mRewardedAdDialog.backListener = () -> showInterAdWhenRewardedAdCancel();
    }

    public RewardVideoDialog.RewardListener mOnRewardListener = new RewardVideoDialog.RewardListener() {
        @Override
        public void onReward() {
            Log.d(TAG, "onUserEarnedReward");
            mHasRewardedVideoCompleted = true;
            ClockWallpaperItem wallpaperItem = mAdapter.getDataByItemPosition(mCheckedIndex);
            // The position may no longer hold an item, for example after a refresh replaced the
            // list.
            if (wallpaperItem == null) return;
            mUnLockIds.add(wallpaperItem.getId());
            wallpaperItem.setHasLock(false);
            // Unlocking marks the item open in place and persists the id so later loads keep it
            // unlocked.
            mRvList.notifyItemChanged(mCheckedIndex);
            AppSettings.getInstance().putIntSet("clock_unlock_ids", mUnLockIds);
        }

        @Override
        public void onClose() {
            Log.d(TAG, "onRewardedVideoAdClosed");
            if (mHasRewardedVideoCompleted) {
                // The item is looked up again by mCheckedIndex rather than kept from the click.
                startPreviewActivity(mAdapter.getDataPosition(mCheckedIndex), mAdapter.getDataByItemPosition(mCheckedIndex));
                mHasRewardedVideoCompleted = false;
            } else {
                FirebaseTracker.getInstance().logEvent("clock_interrupt");
                mIntersititalInterrupt.showAd();
            }
        }
    };

    private void showInterAdWhenRewardedAdCancel() {
        showInterstitialAd("clock");
    }

    public void onItemClick(int position, int dataPosition, ClockWallpaperItem item) {
        if (item == null) return;
        mCheckedIndex = position;
        FirebaseTracker.getInstance().logEvent("img_clock_click");
        // The reward dialog is shown only when ads are globally on and the item is locked;
        // otherwise the preview opens directly.
        if (GrayStatus.ad_on && item.isHasLock() && null != mRewardedAdDialog) {
            mRewardedAdDialog.showWithMessage(getString(R.string.ad_useful));
            FirebaseTracker.getInstance().logEvent("clock_popup_show");
        } else {
            startPreviewActivity(dataPosition, item);
        }
    }

    private void startPreviewActivity(int dataPosition, ClockWallpaperItem item) {
        // Request code 8 identifies this preview when its result returns to the fragment.
        ClockPreviewActivity.startForResult(this, 8, item);
    }

    @Override
    public void onLoadMore() {
        FirebaseTracker.getInstance().logEvent("clock_slide_num");
        FirebaseTracker.getInstance().logEvent("all_slide_num");
        requestDataFromServer();
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        mPageIndex = 0;
        // Clearing the load-all flag lets load-more fire again after a refresh; the next response
        // replaces the list because mPageIndex is 0.
        mRvList.setHasLoadAll(false);
        requestDataFromServer();
    }


    private void requestDataFromServer() {

        HashMap map = new HashMap();
        map.put("packageName", getContext().getPackageName());
        map.put("versionCode", ImageUtils.getVersionCode(getContext()));
        map.put("pageSize", Integer.toString(20));
        // Server pages are 1-based, so with mPageIndex 0 this asks for page 1, 20 items.
        map.put("page", Integer.toString(mPageIndex + 1));
        map.put("tm", System.currentTimeMillis() + "");
        // The signature is computed last so it covers every other parameter already in the map.
        map.put("sign", SecurityMgr.mdEncryption(getContext(), map));

        RetrofitNetwork.INSTANCE.getRequest().getClockWallpaper(map).enqueue(new CommonCallback() {
            @Override
            public void onResponse(Object o) {
                ClockWallpaperResponse response = (ClockWallpaperResponse) o;
                // A non-zero ret is treated the same as a network failure.
                if (response.getRet() != 0) {
                    onFailure(new Throwable(), false);
                    return;
                }
                List<ClockWallpaperItem> data = response.getData();
                saveDataToLocal(data);
                refreshRvListData(data);
            }


            @Override
            public void onFailure(Throwable t, boolean requestFailed) {
                // Any failure, including during load-more, stops the spinner and shows the failure
                // view.
                mSwipeLayout.setRefreshing(false);
                mLoading.setVisibility(View.GONE);
                mLoadFail.setVisibility(View.VISIBLE);
            }
        });
    }

    private void saveDataToLocal(List<ClockWallpaperItem> list) {
        String key = "key_clock_local_data";
        AppSettings settings = AppSettings.getInstance();
        String storedJson = settings.prefs.getString(key, null);
        List<ClockWallpaperItem> storedList = new Gson().fromJson(storedJson,
                new ClockListTypeToken().getType());
        // Only merges into a cache that already holds items; with no stored list or an empty
        // response, nothing is written.
        if (CollectionUtils.isEmpty(storedList) || CollectionUtils.isEmpty(list)) return;


        for (ClockWallpaperItem item : list) {
            // Matching relies on ClockWallpaperItem.equals: a match is replaced with the fresh
            // copy, anything else is appended.
            int index = storedList.indexOf(item);
            if (index > -1) {
                storedList.set(index, item);
            } else {
                storedList.add(item);
            }
        }
        AppSettings.getInstance().prefs.edit().putString(key, new Gson().toJson(storedList)).apply();
    }

    private void refreshRvListData(List<ClockWallpaperItem> list) {
        // A missing list is treated as an empty page, which marks the end of the data.
        if (list == null) list = Collections.emptyList();

        // Items whose id has not been unlocked yet stay locked
        for (ClockWallpaperItem it : list) {
            // Lock state comes only from the unlocked-id set, overriding whatever the server sent.
            it.setHasLock(!mUnLockIds.contains(it.getId()));
        }

        // Page zero means a first load or a refresh, so the adapter is reset and the loading,
        // failure and refresh indicators are cleared.
        if (mPageIndex == 0) {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.GONE);
            mSwipeLayout.setEnabled(true);
            mSwipeLayout.setRefreshing(false);
            mRvList.setAutoLoadMoreEnable(true);
            mAdapter.reset(list);
        } else {
            mAdapter.addAll(list);
        }
        if (list.size() == 0) {
            mRvList.setHasLoadAll(true);
        }
        mRvList.loadMoreComplete(list.size());
        // Only a non-empty page advances the counter: after pages 1 and 2 return items mPageIndex
        // is 2, and an empty page 3 sets load-all while leaving it at 2.
        if (list.size() > 0) ++mPageIndex;


    }


}
