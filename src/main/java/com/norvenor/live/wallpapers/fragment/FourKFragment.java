/*
 * Shows a paged grid of 4K wallpapers, fetched twenty at a time from the server and merged into a
 * locally stored list that also serves as a fallback when the first page fails. Each fetch goes
 * through requestDataFromServer, whose reply is dropped unless it is the latest, and then through
 * refreshRvListData, which sets each item's lock from the saved unlock set and advances
 * mPageIndex. A drawer category event from the shared CategoryViewModel switches fetching to a
 * per-category request. Tapping a locked item while ads are on offers a rewarded video; a
 * completed reward unlocks the item for good and opens the preview, and closing it without a
 * reward shows an interstitial instead.
 */
package com.norvenor.live.wallpapers.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.adapter.FourKAdapter;
import com.norvenor.live.wallpapers.fourdwallpaper.FourKPreViewActivity;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.ListCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.SameTypeRequest;
import com.norvenor.live.wallpapers.network.entity.DrawerLabelBean;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.network.entity.SameBean;
import com.norvenor.live.wallpapers.ui.GridWallpaperDecoration;
import com.norvenor.live.wallpapers.ui.LoadMoreRecyclerView;
import com.norvenor.live.wallpapers.viewmodel.CategoryViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.image.codec.ImageUtils;
import app.ads.interstitial.AdPlacement;
import app.ads.interstitial.InterstitialAdHolder;
import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.typetoken.FourKListType;
import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;
import app.feedback.dialog.RewardVideoDialog;

import security.mobo.security.SecurityMgr;

public class FourKFragment extends BaseFragment
        implements View.OnClickListener,
        LoadMoreRecyclerView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "FourKFragment";
    public SwipeRefreshLayout mSwipeLayout;
    public LoadMoreRecyclerView mRvList;
    public LinearLayout mLoading;
    public LinearLayout mLoadFail;

    /**
     * Set to 100001 when the first load starts with a network connection and 100002 when it starts
     * without one; onClick reads it to choose which retry event to log.
     */
    public int mTrackType;
    public FourKAdapter mFourKAdapter;
    public View mHeaderView;
    /**
     * Number of non-empty pages already shown, starting at 0. Requests send mPageIndex + 1 as the
     * page number, and 0 means the next result replaces the list rather than being appended.
     */
    public int mPageIndex = 0;
    // Counts page requests; a reply to any but the latest one is dropped.
    private int mRequestSeq;
    /**
     * When true, onLoadMore slices the stored list in pages of 20 instead of calling the server.
     * requestFailure sets it, and onRefresh and showCategory clear it.
     */
    public boolean isLoadFromLocal = false;
    public int mActivityResultTimes = 0;
    public boolean isVipUser = false;
    /**
     * Ids the user has unlocked with a rewarded video, loaded from and saved back to the
     * "4k_unlock_ids" setting.
     */
    public Set<Integer> mUnLockIds;
    public RewardVideoDialog mRewardedAdDialog;

    public boolean mHasRewardedVideoCompleted;

    public CategoryViewModel mViewModel;
    public boolean isLoadCategory = false;
    public int cate_id = 0 ;

    public InterstitialAdHolder mIntersititalInterrupt;
    /**
     * Adapter position of the last tapped item. The reward listener uses it to find the item to
     * unlock and the data position to preview.
     */
    public int mCheckedIndex;
    /**
     * Handles the rewarded dialog's callbacks. onReward unlocks and persists the tapped item, and
     * onClose then either opens the preview or shows the interruption interstitial.
     */
    public RewardVideoDialog.RewardListener mOnRewardListener = new RewardVideoDialog.RewardListener() {
        @Override
        public void onReward() {
            Log.d(TAG, "onUserEarnedReward");
            mHasRewardedVideoCompleted = true;
            FourKWallpaperItem.DataBean checkedItem = mFourKAdapter.getDataByItemPosition(mCheckedIndex);
            if (checkedItem == null) {
                return;
            }
            // The id goes into the in-memory set before the set is written to settings, so
            // refreshRvListData keeps the item unlocked on later pages and after restarts.
            mUnLockIds.add(checkedItem.getId());
            checkedItem.setLock(false);
            mRvList.notifyItemChanged(mCheckedIndex);
            AppSettings.getInstance().putIntSet("4k_unlock_ids", mUnLockIds);
        }

        @Override
        public void onClose() {
            Log.d(TAG, "onRewardedVideoAdClosed");
            // The flag is set only by onReward and cleared right after the preview opens. A later
            // dialog close without a reward therefore falls into the interstitial branch.
            if (mHasRewardedVideoCompleted) {
                startPreviewActivity(mFourKAdapter.getDataPosition(mCheckedIndex), mFourKAdapter.getDataByItemPosition(mCheckedIndex));
                mHasRewardedVideoCompleted = false;
            } else {
                FirebaseTracker.getInstance().logEvent("fourk_interrupt");
                mIntersititalInterrupt.showAd();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isVipUser = bundle.getBoolean("is_vip_user");
        }
        // Views are initialised only when external storage is mounted, matching onCreateView,
        // which otherwise inflates a layout without these views. That is why showCategory and
        // resetNativeAdView check for null views first.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            initView();
            initData();
        }
    }

    @NonNull
    private String buildHasWatchInterAdValue() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String hasUpdateValue = new StringBuilder()
                .append(year)
                .append(month)
                .append(hour)
                .toString();
        Log.d(TAG, hasUpdateValue);
        return hasUpdateValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            contentView = inflater.inflate(R.layout.fragment_4k, container, false);
        } else {
            contentView = inflater.inflate(R.layout.no_network, container, false);
        }
        return contentView;
    }

    private void initView() {
        mSwipeLayout = findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeResources(R.color.swip_loading_background);
        mSwipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first page either arrives or fails. Both
        // refreshRvListData and requestFailure turn it back on.
        mSwipeLayout.setEnabled(false);
        mRvList = findViewById(R.id.rv_wallpaper4k_home);
        mLoading = findViewById(R.id.loading);
        mLoadFail = findViewById(R.id.rl_load_failed);
        findViewById(R.id.load_failed_reload).setOnClickListener(this);
        FirebaseTracker.getInstance().logEvent("wallpaper_4k_page_show_retry");
        initRewardedAdDialog();
        initInterstitialAd(AdPlacement.INTERSTITIAL_1005);
        mIntersititalInterrupt = new InterstitialAdHolder(AdPlacement.INTERSTITIAL_1035, getActivity());
    }

    private void initData() {
        // Ads in the grid are shown only for non-VIP users. resetNativeAdView can change this
        // later.
        mFourKAdapter = new FourKAdapter(getContext(), !isVipUser);
        mFourKAdapter.setOnItemClickListener(this::onItemClick);
        mRvList.addItemDecoration(new GridWallpaperDecoration(MyApp.getFeedListItemMargin()));
        mRvList.setHasFixedSize(true);
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), MyApp.getFeedListItemCount()));
        mRvList.setAdapter(mFourKAdapter);
        mRvList.setOnLoadMoreListener(this);
        setAddOnScrollListener(mRvList, "4k");
        // Copies the saved ids into a new HashSet, which the reward listener adds to.
        mUnLockIds = new HashSet<>(AppSettings.getInstance().getIntSet("4k_unlock_ids"));
        // Seeds the stored list before any request, so the page-0 cache fallback in requestFailure
        // has data even on the first launch.
        initLocalWallpaperList();
        // With no connection, no request is made and the failure view with its reload button is
        // shown instead.
        if (ImageUtils.isNetworkConnected(getContext())) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            mTrackType = 100001;
            requestDataFromServer();
        } else {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);
            mTrackType = 100002;
            FirebaseTracker.getInstance().logEvent("reload_fail_page_show_net_no");
        }
    }

    private void initRewardedAdDialog() {

        mRewardedAdDialog = new RewardVideoDialog(getActivity(), AdPlacement.REWARD_1017, "4k");
        mRewardedAdDialog.rewardListener = mOnRewardListener;
        // Cancelling and pressing back are handled the same way, possibly with an interstitial.
        mRewardedAdDialog.cancelListener = this::showInterAdWhenRewardedAdCancel;
        mRewardedAdDialog.backListener = this::showInterAdWhenRewardedAdCancel;

    }

    /**
     * Fills the stored list from the bundled encrypted asset, but only when nothing has been
     * stored yet, so data saved from the server is never overwritten. Nothing is stored if
     * decryption throws or the parsed list is empty.
     */
    private void initLocalWallpaperList() {
        List<FourKWallpaperItem.DataBean> localWallpapers = AppSettings.getInstance().getFourKList();
        if (!CollectionUtils.isEmpty(localWallpapers)) {
            return;
        }
        String fileContent = ImageUtils.readAssetText(getContext(), "fourk_list.json");
        String decrypted;
        try {
            decrypted = ImageUtils.decryptAes(fileContent, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
            // nothing usable to store
            return;
        }
        Gson gson = new Gson();
        List<FourKWallpaperItem.DataBean> wallpaperList = gson.fromJson(decrypted, new FourKListType().getType());
        if (CollectionUtils.isEmpty(wallpaperList)) {
            return;
        }
        AppSettings.getInstance().saveFourKList(wallpaperList);
    }

    private void startPreviewActivity(int position, FourKWallpaperItem.DataBean item) {
        // Request code 8 is the one onActivityResult checks to log the page-show events when the
        // preview returns.
        FourKPreViewActivity.startForResult(this, 8, position, item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.load_failed_reload) {
            if (mTrackType == 100001) {
                FirebaseTracker.getInstance().logEvent("reload_fail_page_show_net_ok_retry");
            } else if (mTrackType == 100002) {
                FirebaseTracker.getInstance().logEvent("reload_fail_page_show_net_no_retry");
            }
            FirebaseTracker.getInstance().logEvent("homepage_reload_click");
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            requestDataFromServer();
        }
    }

    @Override
    public void onLoadMore() {
        // In cache mode, the page at mPageIndex is sliced from the stored list. With 45 stored
        // items, page 2 gives items 40 to 44, and page 3 is empty, which marks the list fully
        // loaded.
        if (isLoadFromLocal) {
            refreshRvListData(loadDataFromLocal(mPageIndex));
        } else {
            FirebaseTracker.getInstance().logEvent("fourk_slide_num");
            FirebaseTracker.getInstance().logEvent("all_slide_num");
            requestDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        // Returns to server paging from page 1. isLoadCategory is not cleared here, so a refresh
        // after choosing a category stays in that category.
        mPageIndex = 0;
        isLoadFromLocal = false;
        mRvList.setHasLoadAll(false);
        requestDataFromServer();
    }

    private void requestDataFromServer() {
        if (getContext() == null) {
            return;
        }
        // Each call takes a new sequence number, and both callbacks return early unless theirs is
        // still the newest. A slow reply for an older page or category therefore cannot overwrite
        // the list or move mPageIndex.
        final int seq = ++mRequestSeq;
        if (isLoadCategory) {
            // Category mode maps the results into the same item type, so caching and display
            // follow the same path as the default list. A null list counts as a failure without
            // the cache fallback.
            SameTypeRequest.getRequestSameType(getContext(), cate_id, mPageIndex + 1, new ListCallback<SameBean>() {
                @Override
                public void onFailure(Throwable t) {
                    if (seq != mRequestSeq) return;
                    requestFailure(t, false);
                }

                @Override
                public void onResponse(List<SameBean> sameBeans) {
                    if (seq != mRequestSeq) return;
                    if (sameBeans != null) {
                        List<FourKWallpaperItem.DataBean> wallpaperList = convertDataToFourkItem(sameBeans);
                        saveDataToLocal(wallpaperList);
                        refreshRvListData(wallpaperList);
                    } else {
                        requestFailure(new Throwable(), false);
                    }
                }
            });
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("packageName", getContext().getPackageName());
            params.put("versionCode", ImageUtils.getVersionCode(getContext()));
            // The page size of 20 matches the slice size in loadDataFromLocal, so the cached pages
            // line up with the server pages.
            params.put("pageSize", Integer.toString(20));
            params.put("page", Integer.toString(mPageIndex + 1));
            params.put("tm", System.currentTimeMillis() + "");
            // The sign is computed from the map before "sign" itself is put, so it covers the
            // other five parameters. Any parameter added after this line is not signed. The "tm"
            // value makes each call's signature different.
            params.put("sign", SecurityMgr.mdEncryption(getContext(), params));
            RetrofitNetwork.INSTANCE.getRequest().get4KWallpaper(params).enqueue(new CommonCallback<FourKWallpaperItem>() {
                @Override
                public void onFailure(@NonNull Throwable e, boolean requestFailed) {
                    if (seq != mRequestSeq) return;
                    requestFailure(e, requestFailed);
                }

                @Override
                public void onResponse(@NonNull FourKWallpaperItem response) {
                    if (seq != mRequestSeq) return;
                    // A reply with a non-zero ret is treated as a failure with requestFailed
                    // false, so it never falls back to the cache.
                    if (response.getRet() != 0) {
                        requestFailure(new Throwable(), false);
                    } else {
                        List<FourKWallpaperItem.DataBean> dataList = response.getData();
                        saveDataToLocal(dataList);
                        refreshRvListData(dataList);
                    }
                }
            });
        }
    }

    private List<FourKWallpaperItem.DataBean> convertDataToFourkItem(List<SameBean> sameBeans) {
        List<FourKWallpaperItem.DataBean> dataList = new ArrayList<>();
        for (SameBean sameBean : sameBeans) {
            FourKWallpaperItem.DataBean dataBean = new FourKWallpaperItem.DataBean();
            dataBean.setId(sameBean.getId());
            dataBean.setPreview(sameBean.getPreview());
            dataBean.setThumbnail(sameBean.getThumbnail());
            // The lock flag copied here is replaced in refreshRvListData, which sets the lock from
            // mUnLockIds alone.
            dataBean.setLock(sameBean.isHasLock());
            dataBean.setTitle(sameBean.getTitle());
            dataBean.setIs_free(sameBean.getIs_free());
            dataList.add(dataBean);
        }
        return dataList;
    }

    private void requestFailure(Throwable e, boolean requestFailed) {
        FirebaseTracker.getInstance().logEvent("reload_fail_page_show_net_ok");
        // The cache fallback is used only on a first-page failure, and only when requestFailed is
        // true. isLoadFromLocal then makes onLoadMore page through the cache instead of the
        // server.
        if (mPageIndex == 0) {
            FirebaseTracker.getInstance().logEvent("first_open_4k_request_fail");
            List<FourKWallpaperItem.DataBean> localWallpapers = null;
            if (requestFailed) {
                localWallpapers = loadDataFromLocal(mPageIndex);
            }
            // No cached data is available here. The failure view appears only if the loading view
            // was showing, as on the first load or a reload tap; after a swipe refresh, the
            // current items stay visible and the failure view stays hidden.
            if (CollectionUtils.isEmpty(localWallpapers)) {
                mSwipeLayout.setEnabled(true);
                mSwipeLayout.setRefreshing(false);
                if ((mLoading.getVisibility() == View.VISIBLE)) {
                    mLoadFail.setVisibility(View.VISIBLE);
                } else {
                    mLoadFail.setVisibility(View.GONE);
                }
                mLoading.setVisibility(View.GONE);
            } else {
                isLoadFromLocal = true;
                refreshRvListData(localWallpapers);
            }
        } else {
            // A failure on a later page leaves the loaded items and page index unchanged, and
            // marks the list's load-more as failed.
            mRvList.setLoadError(true);
        }
    }

    private void refreshRvListData(@Nullable List<FourKWallpaperItem.DataBean> data) {
        if (data == null) {
            data = Collections.emptyList();
        }
        for (FourKWallpaperItem.DataBean dataBean : data) {
            // Every item whose id is not in mUnLockIds becomes locked, whatever flag it arrived
            // with.
            dataBean.setLock(!mUnLockIds.contains(dataBean.getId()));
        }
        // Page 0 replaces the adapter contents, hides the loading and failure views, and enables
        // refresh and auto load-more. Later pages are appended.
        if (mPageIndex == 0) {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.GONE);
            mSwipeLayout.setEnabled(true);
            mSwipeLayout.setRefreshing(false);
            mRvList.setAutoLoadMoreEnable(true);
            mFourKAdapter.reset(data);
        } else {
            mFourKAdapter.addAll(data);
        }
        // An empty page stops further load-more calls, and mPageIndex stays where it was. For
        // example, 20 items on page 0 move mPageIndex to 1, so the next request asks for page 2.
        if (data.size() == 0) {
            mRvList.setHasLoadAll(true);
        }
        mRvList.loadMoreComplete(data.size());
        if (data.size() > 0) {
            mPageIndex++;
        }
    }

    /**
     * Returns the page-th block of 20 from the stored list, with the last block cut short at the
     * list end, or an empty list when start is past the end. For example, 45 items and page 1 give
     * indexes 20 to 39.
     */
    private List<FourKWallpaperItem.DataBean> loadDataFromLocal(int page) {
        List<FourKWallpaperItem.DataBean> localWallpapers = AppSettings.getInstance().getFourKList();
        int start = page * 20;
        if (start >= localWallpapers.size()) {
            return Collections.emptyList();
        }
        int end = start + 20;
        end = end > localWallpapers.size() ? localWallpapers.size() : end;
        return localWallpapers.subList(start, end);
    }

    /**
     * Merges fetched items into the stored list: an item that indexOf finds (by DataBean equality)
     * is replaced in place, and any other is appended at the end. Nothing is saved when either
     * list is empty, so this never creates the stored list.
     */
    private void saveDataToLocal(List<FourKWallpaperItem.DataBean> newWallpapers) {
        List<FourKWallpaperItem.DataBean> localWallpapers = AppSettings.getInstance().getFourKList();
        if (CollectionUtils.isEmpty(localWallpapers) || CollectionUtils.isEmpty(newWallpapers)) {
            return;
        }
        for (FourKWallpaperItem.DataBean dataBean : newWallpapers) {
            int index = localWallpapers.indexOf(dataBean);
            if (index > -1) {
                localWallpapers.set(index, dataBean);
            } else {
                localWallpapers.add(dataBean);
            }
        }
        AppSettings.getInstance().saveFourKList(localWallpapers);
    }

    public void onItemClick(int adapterPosition, int dataPosition, @Nullable FourKWallpaperItem.DataBean item) {
        if (item == null) {
            return;
        }
        FirebaseTracker.getInstance().logEvent("img_4k_click");
        FirebaseTracker.getInstance().logEvent("click_4k_img_" + item.getId());
        // The adapter position is kept for the reward listener. The preview itself is opened with
        // dataPosition.
        mCheckedIndex = adapterPosition;
        // The per-title thumbnail event is logged only for adapter positions 0 through 100.
        if (adapterPosition <= 100) {
            FirebaseTracker.getInstance().logEvent("wallpaper_4k_thumbnail_click_" + item.getTitle());
        }
        FirebaseTracker.getInstance().logEvent("img_all_click");
        // The reward dialog is shown only when ads are on and the item is locked. Otherwise the
        // preview opens at once, using the data position.
        if (GrayStatus.ad_on && item.hasLock() && mRewardedAdDialog != null) {
            mRewardedAdDialog.showWithMessage(getString(R.string.four_dot_wallpaper_lock_content));
            FirebaseTracker.getInstance().logEvent("fourk_popup_show");
        } else {
            startPreviewActivity(dataPosition, item);
        }
        // Logged on every non-null tap, whether the dialog or the preview opened.
        FacebookTracker.getInstance().logAchievement(getString(R.string.facebook_4kwallpaper));
    }

    @Override
    public void onResume() {
        super.onResume();
        FacebookTracker.getInstance().logEvent("wallpaper4k_page_show");
        FirebaseTracker.getInstance().logEvent("wallpaper4k_page_show");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            FacebookTracker.getInstance().logEvent("wallpaper4k_page_show");
            FirebaseTracker.getInstance().logEvent("wallpaper4k_page_show");
        }
    }

    /**
     * True only when the stamp saved by saveHasWatchInterAds equals the stamp for the current hour.
     */
    private boolean hasWatchInterAds() {
        // Key "has_watch_inter_ads" is written only by saveHasWatchInterAds.
        String hasShowInterAds = AppSettings.getInstance().prefs.getString("has_watch_inter_ads", "");
        if (TextUtils.isEmpty(hasShowInterAds)) {
            return false;
        } else {
            return hasShowInterAds.equals(buildHasWatchInterAdValue());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8) {
            FacebookTracker.getInstance().logEvent("wallpaper4k_page_show");
            FirebaseTracker.getInstance().logEvent("wallpaper4k_page_show");
        }
    }

    private void saveHasWatchInterAds() {
        // Writes the current hour stamp only once mActivityResultTimes has reached 2 and no stamp
        // for this hour has been stored yet.
        if (mActivityResultTimes < 2 || hasWatchInterAds()) {
            return;
        }
        AppSettings.getInstance().prefs.edit().putString("has_watch_inter_ads", buildHasWatchInterAdValue()).apply();
    }

    /**
     * The flag is stored even before the views exist, and initData reads it when building the
     * adapter. The header is only removed when the user becomes VIP and is never re-added here.
     */
    public void resetNativeAdView(boolean isVipUser) {
        this.isVipUser = isVipUser;
        if (mRvList == null || mFourKAdapter == null) {
            return;
        }
        if (isVipUser) {
            mRvList.removeHeaderView();
        }
        mFourKAdapter.setAdVisible(!isVipUser);
        mRvList.notifyDataSetChanged();
    }

    /**
     * The "is_vip_user" argument is read back in onActivityCreated.
     */
    public static FourKFragment newInstance(boolean isVipUser) {
        FourKFragment fragment = new FourKFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_vip_user", isVipUser);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to the host activity, so label choices made elsewhere in that
        // activity reach this fragment. Only events whose w_type is "4k" are acted on.
        mViewModel = ViewModelProviders.of(getActivity()).get(CategoryViewModel.class);
        mViewModel.getDataBean().observe(this, data -> {
            if (data.getW_type().equals("4k")){
                showCategory(data);
            }
        });
    }

    /**
     * Clears the grid and restarts paging at page 1 in category mode for cate_id. Nothing in this
     * class clears isLoadCategory, so later refreshes and load-more calls keep requesting this
     * category.
     */
    private void showCategory(DrawerLabelBean.DataBean data) {
        if (mRvList == null) {
            return;
        }
        mRvList.scrollToPosition(0);
        mFourKAdapter.reset(Collections.emptyList());
        mPageIndex = 0;
        isLoadFromLocal = false;
        isLoadCategory = true;
        cate_id = data.getCate_id();
        mRvList.setHasLoadAll(false);
        requestDataFromServer();
    }

    private void showInterAdWhenRewardedAdCancel() {
        if (GrayStatus.wallpaper_detail_back) {
            // The "I_4K" count is read and changed only when wallpaper_detail_back_control is on.
            int count = AppSettings.getInstance().prefs.getInt("I_4K", 0);
            if (GrayStatus.wallpaper_detail_back_control) {
                AppSettings.getInstance().prefs.edit().putInt("I_4K", ++count).apply();
                // Incrementing before the check means the 1st, 3rd and 5th cancels show the ad and
                // the even ones skip it. With the control off, every cancel shows it and the
                // counter is left untouched.
                if (count % 2 == 0) {
                    return;
                }
            }
            showInterstitialAd("4k");
        }
    }
}
