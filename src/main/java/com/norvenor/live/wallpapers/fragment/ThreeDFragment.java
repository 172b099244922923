/*
 * Shows a paged grid of 3D wallpapers and fills it from the server, from a per-category request,
 * or from a list stored in AppSettings that is seeded once from an encrypted asset.
 * requestDataFromServer picks the category or general endpoint and tags each call with mRequestSeq
 * so that stale replies are dropped. It hands results to saveDataToLocal and refreshRvListData,
 * which advances mPageIndex only on a non-empty page, and requestFailure falls back to the stored
 * list when the first page fails. Locked items open a rewarded-video dialog whose listener records
 * the unlocked id in a persisted set before the preview activity starts. A CategoryViewModel
 * shared with the host activity can switch the list to a category and restart paging from page
 * zero.
 */
package com.norvenor.live.wallpapers.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.adapter.ThreeDAdapter;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.ThreeDPreViewActivity;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.ListCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.SameTypeRequest;
import com.norvenor.live.wallpapers.network.entity.DrawerLabelBean;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.network.entity.SameBean;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;
import com.norvenor.live.wallpapers.ui.GridWallpaperDecoration;
import com.norvenor.live.wallpapers.ui.LoadMoreRecyclerView;
import com.norvenor.live.wallpapers.viewmodel.CategoryViewModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.image.codec.ImageUtils;
import com.app.report.util.ReportHelper;
import app.ads.interstitial.AdPlacement;
import app.ads.interstitial.InterstitialAdHolder;
import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.typetoken.ThreeDListType;
import app.wallpaper.tracker.FirebaseTracker;
import app.feedback.dialog.ConfirmDialog;
import app.feedback.dialog.RewardVideoDialog;

import security.mobo.security.SecurityMgr;

/**
 * 3D页面
 */
public class ThreeDFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,LoadMoreRecyclerView.OnLoadMoreListener{
    public static final String TAG = "ThreeDFragment";

    public SwipeRefreshLayout mSwipeLayout;
    public LoadMoreRecyclerView mRvList;
    public ThreeDAdapter mThreeDAdapter;
    /**
     * Ids unlocked by watching a reward video, persisted under 3d_unlock_ids; refreshRvListData
     * shows every item whose id is missing here as locked.
     */
    public Set<Integer> mUnLockIds;
    public InterstitialAdHolder mIntersititalInterrupt;

    public LinearLayout mLoading;
    public LinearLayout mLoadFail;
    public FrameLayout mLayoutError;

    public boolean isVipUser = false;
    /**
     * True while the list is paged from the stored list after a failed first request; onRefresh
     * and showCategory clear it.
     */
    public boolean isLoadFromLocal = false;

    /**
     * Count of pages already shown; zero means the next result replaces the list, and the server
     * page number sent is this value plus one.
     */
    public int mPageIndex = 0;
    // Counts page requests; a reply to any but the latest one is dropped.
    private int mRequestSeq;
    /**
     * Adapter item position of the last tapped wallpaper, read later by the reward listener to
     * find the item to unlock and preview.
     */
    public int mCheckedIndex;
    public View mHeaderView;
    public RewardVideoDialog mRewardedAdDialog;
    /**
     * Set by onReward and cleared in onClose once the preview has been started.
     */
    public boolean mHasRewardedVideoCompleted;
    /**
     * Compared against 2 in saveHasWatchInterAds before the hourly ad marker is written.
     */
    public int mActivityResultTimes = 0;

    public ConfirmDialog mSensorTipsDialog;
    /**
     * Once a category is chosen these stay set, so later refreshes and load-more calls keep using
     * the category request with this cate_id.
     */
    public boolean isLoadCategory = false;
    public int cate_id = 0;
    /**
     * Records whether the first load found a network, and selects which retry event bt_reload
     * logs.
     */
    public int mTrackType;
    public CategoryViewModel mViewModel;


    /**
     * Reward flow state: onReward sets mHasRewardedVideoCompleted and onClose reads it, so the
     * reward callback must come before close for the preview to open instead of the interstitial.
     */
    public RewardVideoDialog.RewardListener mOnRewardListener = new RewardVideoDialog.RewardListener() {

        // Marks the tapped item unlocked in memory, in its adapter row and in preferences, and
        // records that a reward was watched so resetLayoutSensorError can show the sensor banner.
        @Override
        public void onReward() {
            Log.d(TAG, "onUserEarnedReward");
            mHasRewardedVideoCompleted = true;
            ThreeDWallpaperItem.DataBean  dataBean = mThreeDAdapter.getDataByItemPosition(mCheckedIndex);
            if(dataBean == null){
                return;
            }
            mUnLockIds.add(dataBean.getId());
            dataBean.setLock(false);
            mRvList.notifyItemChanged(mCheckedIndex);
            AppSettings.getInstance().putIntSet("3d_unlock_ids",
                    mUnLockIds);

            //第一次观看，保存
            AppSettings.getInstance().prefs.edit().putBoolean("has_watched_reward",
                    true).apply();
            resetLayoutSensorError();
        }

        //关闭的时候，没有触发completed，直接弹插屏
        @Override
        public void onClose() {
            Log.d(TAG, "onRewardedAdClosed");
            if(mHasRewardedVideoCompleted){
                startPreviewActivity(mThreeDAdapter.getDataPosition(mCheckedIndex), mThreeDAdapter.getDataByItemPosition(mCheckedIndex));
                mHasRewardedVideoCompleted = false;
            }else{
                FirebaseTracker.getInstance().logEvent("threed_interrupt");
                mIntersititalInterrupt.showAd();
            }
        }
    };

    /**
     * The VIP flag travels in the arguments bundle and is read back in onActivityCreated, so it
     * survives fragment recreation.
     */
    public static ThreeDFragment newInstance(boolean isVipUser) {
        ThreeDFragment fragment = new ThreeDFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_vip_user", isVipUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return inflater.inflate(R.layout.fragment_wallpaper_3d, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_wallpaper_null, container, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isVipUser = bundle.getBoolean("is_vip_user");
        }
        FirebaseTracker.getInstance().logEvent("homepage_show");

        // Setup runs only with mounted storage, matching the layout choice in onCreateView;
        // initView must come before initData because initData uses mRvList and the loading views
        // that initView finds.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            initView();
            initData();
        }
    }

    private void initView() {
        mSwipeLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first page arrives or the first request fails, and
        // both of those paths turn it on.
        mSwipeLayout.setEnabled(false);

        mRvList = findViewById(R.id.rv_wallpapers_list);

        mLoading = findViewById(R.id.loading);
        mLoadFail = findViewById(R.id.load_fail);
        mLayoutError = findViewById(R.id.layout_error);
        findViewById(R.id.bt_3d_set).setOnClickListener(this);
        findViewById(R.id.bt_reload).setOnClickListener(this);
        resetLayoutSensorError();
        initRewardedAdDialog();
        initSensorTipsDialog();

        initInterstitialAd(AdPlacement.INTERSTITIAL_1004);
        // A separate interstitial is kept for the case where a rewarded video closes without a
        // reward.
        mIntersititalInterrupt = new InterstitialAdHolder(AdPlacement.INTERSTITIAL_1034, getActivity());
    }

    private void initData() {
        // The adapter receives the inverse of the VIP flag, the same value resetNativeAdView later
        // passes to setAdVisible.
        mThreeDAdapter = new ThreeDAdapter(getContext(), !isVipUser);
        mThreeDAdapter.setOnItemClickListener(this::onItemClick);
        mRvList.addItemDecoration(new GridWallpaperDecoration(MyApp.getFeedListItemMargin()));
        mRvList.setHasFixedSize(true);
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), MyApp.getFeedListItemCount()));
        mRvList.setAdapter(mThreeDAdapter);
        mRvList.setOnLoadMoreListener(this);
        setAddOnScrollListener(mRvList,"3d");
        // Copied into a HashSet so the reward listener can add ids and write the whole set back.
        mUnLockIds = new HashSet<>(AppSettings.getInstance().getIntSet("3d_unlock_ids"));

        // The stored list is seeded before any request, so a failed first request has a fallback
        // even on first launch.
        initLocalWallpaperList();
        if (ImageUtils.isNetworkConnected(getContext())) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            // With a network the loading view is shown and page one is requested; otherwise the
            // fail view is shown and no request is made until bt_reload is pressed.
            mTrackType = 100001;
            requestDataFromServer();
        } else {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);
            mTrackType = 100002;
            FirebaseTracker.getInstance().logEvent("reload_fail_page_show_net_no");
        }
    }

    //本地列表为空时，从assets加载内置列表
    private void initLocalWallpaperList() {
        // The asset is read only while the stored list is empty, so once a list is saved later
        // startups skip it.
        List<ThreeDWallpaperItem.DataBean> localList = AppSettings.getInstance().getThreeDList();
        if (!CollectionUtils.isEmpty(localList)) {
            return;
        }

        String jsonString = "";
        //读取assets下的 threed_list.json文件并转换为String类型
        Context context = getContext();
        try (InputStream inputStream = context.getAssets().open("threed_list.json")) {
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            jsonString = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String json;
        try {
            // If decryption throws, the method returns without storing anything, leaving the
            // stored list empty so the next startup tries the asset again.
            json = ImageUtils.decryptAes(jsonString, "YOUR_AES_KEY", "YOUR_AES_IV");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Gson gson = new Gson();
        // The type from ThreeDListType tells Gson the element type of the list it builds.
        List<ThreeDWallpaperItem.DataBean> dataList = gson.fromJson(json, new ThreeDListType().getType());
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        AppSettings.getInstance().saveThreeDList(dataList);

    }

    private void initRewardedAdDialog() {
        // Cancelling or backing out of the dialog shows the regular interstitial tagged 3d. This
        // is distinct from the interrupt interstitial that onClose shows.
        mRewardedAdDialog = new RewardVideoDialog(getActivity(), AdPlacement.REWARD_1006, "3d");
        mRewardedAdDialog.rewardListener = mOnRewardListener;
        mRewardedAdDialog.cancelListener = this::showInterAdWhenRewardedAdCancel;
        mRewardedAdDialog.backListener = this::showInterAdWhenRewardedAdCancel;
    }

    private void initSensorTipsDialog() {
        mSensorTipsDialog = new ConfirmDialog(getContext());
        // The confirm action casts the host activity to FourDActivity, so this fragment must be
        // hosted there.
        mSensorTipsDialog.confirmListener = () -> {
            FourDActivity activity = (FourDActivity) getActivity();
            activity.showDialog(true);
        };
    }

    private void showInterAdWhenRewardedAdCancel() {
        showInterstitialAd("3d");
    }

    @Override
    public void onRefresh() {
        // Restarts paging from the server at page one. isLoadCategory is left as it is, so a
        // chosen category stays active.
        mPageIndex = 0;
        isLoadFromLocal = false;
        mRvList.setHasLoadAll(false);
        requestDataFromServer();
    }

    private void requestDataFromServer() {
        // Returns without a request when detached, before the sequence counter moves, so a reply
        // already in flight is still accepted.
        Context  context = getContext();
        if(context == null){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("versionCode", ImageUtils.getVersionCode(context));
        // Page size 20 matches the slice size in loadDataFromLocal; the server page is one-based,
        // so mPageIndex 0 sends page 1.
        params.put("pageSize", Integer.toString(20));
        params.put("page", Integer.toString(mPageIndex + 1));
        params.put("tm", "" + System.currentTimeMillis());
        // The sign is computed over every parameter put before it, including tm, so any parameter
        // added to the request must go above this line.
        params.put("sign", SecurityMgr.mdEncryption(context, params));
        // Each call takes a new sequence number. A callback whose seq no longer equals mRequestSeq
        // belongs to a superseded request, such as one started before a category switch, and is
        // ignored.
        final int seq = ++mRequestSeq;

        if (isLoadCategory) {
            // The category request gets only cate_id and the page, not the signed params map, and
            // its items are converted to DataBean before being stored and shown.
            SameTypeRequest.getRequestSameType(getContext(), cate_id, mPageIndex + 1, new ListCallback<SameBean>() {
                @Override
                public void onResponse(List<SameBean> dataList) {
                    if (seq != mRequestSeq) return;
                    if(dataList != null){
                        List<ThreeDWallpaperItem.DataBean> list = convertDataToThreedItem(dataList);
                        saveDataToLocal(list);
                        refreshRvListData(list);
                    }else{
                        // A null list is treated as a failure without the local fallback, since
                        // requestFailed is false.
                        requestFailure(new Throwable(),false);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (seq != mRequestSeq) return;
                    requestFailure(new Throwable(),false);
                }
            });
        } else {
            RetrofitNetwork.INSTANCE.getRequest().get4DWallpaper(params).enqueue(new CommonCallback<ThreeDWallpaperItem>() {
                @Override
                public void onResponse(ThreeDWallpaperItem item) {
                    if (seq != mRequestSeq) return;
                    // A non-zero ret is handled like a failure that skips the local fallback.
                    if (item.getRet() != 0) {
                        requestFailure(new Throwable(), false);
                        return;
                    }

                    List<ThreeDWallpaperItem.DataBean> dataList = item.getData();
                    saveDataToLocal(dataList);
                    refreshRvListData(dataList);
                }

                @Override
                public void onFailure(Throwable t, boolean requestFailed) {
                    if (seq != mRequestSeq) return;
                    requestFailure(t, requestFailed);
                }
            });
        }

    }

    /**
     * On the first page the fail view appears only if the loading view was showing, so a failed
     * pull-to-refresh leaves the current list uncovered. On later pages the list's load-more
     * footer shows an error instead.
     */
    private void requestFailure(Throwable t,boolean requestFailed){
        FirebaseTracker.getInstance().logEvent("reload_fail_page_show_net_ok");
        if (mPageIndex == 0) {
            FirebaseTracker.getInstance().logEvent("first_open_3d_request_fail");
            List<ThreeDWallpaperItem.DataBean> dataList = null;
            // The stored list is used as a fallback only when requestFailed is true.
            // isLoadFromLocal then makes onLoadMore page through it instead of the server.
            if (requestFailed) {
                dataList = loadDataFromLocal(mPageIndex);
            }

            if (CollectionUtils.isEmpty(dataList)) {
                mSwipeLayout.setEnabled(true);
                mSwipeLayout.setRefreshing(false);
                if (mLoading.getVisibility() == View.VISIBLE) {
                    mLoadFail.setVisibility(View.VISIBLE);
                } else {
                    mLoadFail.setVisibility(View.GONE);
                }
                mLoading.setVisibility(View.GONE);
            } else {
                isLoadFromLocal = true;
                refreshRvListData(dataList);
            }
        } else {
            mRvList.setLoadError(true);
        }
    }

    //转换返回数据格式
    private List<ThreeDWallpaperItem.DataBean> convertDataToThreedItem(List<SameBean> data) {
        // Copies the fields the grid uses; the lock value set here is overwritten by
        // refreshRvListData from the unlock set.
        List<ThreeDWallpaperItem.DataBean> list = new ArrayList<>();
        for (SameBean sameBean : data) {
            ThreeDWallpaperItem.DataBean bean = new ThreeDWallpaperItem.DataBean();
            bean.setId(sameBean.getId());
            bean.setPictures(sameBean.getPictures());
            bean.setThumbnail(sameBean.getThumbnail());
            bean.setLock(sameBean.isHasLock());
            bean.setTitle(sameBean.getTitle());
            bean.setIs_free(sameBean.getIs_free());
            list.add(bean);
        }
        return list;
    }


    /**
     * Returns a slice of 20 stored items for the given page. With 45 stored items, page 2 gives
     * start 40 and an end clamped from 60 to 45, so 5 items; page 3 gives start 60, past the end,
     * so an empty list.
     */
    private List<ThreeDWallpaperItem.DataBean> loadDataFromLocal(int pageIndex) {
        List<ThreeDWallpaperItem.DataBean> list = AppSettings.getInstance().getThreeDList();
        int start = 20 * pageIndex;
        if (start >= list.size()) {
            return Collections.emptyList();
        }
        int end = start + 20;
        end = end > list.size()? list.size() : end;
        return list.subList(start,end);
    }

    private void refreshRvListData(List<ThreeDWallpaperItem.DataBean> dataList) {
        if (dataList == null) {
            dataList = Collections.emptyList();
        }
        for (ThreeDWallpaperItem.DataBean dataBean : dataList) {
            // Lock state comes only from the persisted unlock set and overrides whatever the
            // server or the conversion set, so an id that was never unlocked is shown locked.
            boolean isLock = !mUnLockIds.contains(dataBean.getId());
            dataBean.setLock(isLock);
        }
        // Page zero replaces the adapter contents and turns refresh and auto load-more back on;
        // later pages append.
        if (mPageIndex == 0) {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.GONE);
            mSwipeLayout.setEnabled(true);
            mSwipeLayout.setRefreshing(false);
            mRvList.setAutoLoadMoreEnable(true);
            mThreeDAdapter.reset(dataList);
        } else {
            mThreeDAdapter.addAll(dataList);
        }
        // An empty page marks the end so no further load-more is triggered, and mPageIndex stays
        // unchanged so paging does not skip ahead.
        if (dataList.size() == 0) {
            mRvList.setHasLoadAll(true);
        }
        mRvList.loadMoreComplete(dataList.size());
        if (dataList.size() > 0) {
            mPageIndex++;
        }
    }

    /**
     * Merges fetched items into the stored list. An item found by indexOf, which relies on
     * DataBean.equals, replaces the stored entry in place, and any other item is appended. Nothing
     * is written while the stored list is empty.
     */
    private void saveDataToLocal(List<ThreeDWallpaperItem.DataBean> dataList) {
        List<ThreeDWallpaperItem.DataBean> localList = AppSettings.getInstance().getThreeDList();
        if (!CollectionUtils.isEmpty(localList) && !CollectionUtils.isEmpty(dataList)) {
            for (ThreeDWallpaperItem.DataBean dataBean : dataList) {
                int index = localList.indexOf(dataBean);
                if (index > -1) {
                    localList.set(index, dataBean);
                    continue;
                }
                localList.add(dataBean);
            }
            AppSettings.getInstance().saveThreeDList(localList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ReportHelper.reportEvent("wallpaper3d_page_show", "wallpaper3d_page_show");
    }

    //如果刚跳转Fragment,还未onCreateView就调用方法会npe。
    public void resetNativeAdView(boolean isVipUser) {
        this.isVipUser = isVipUser;
        // The guard covers calls made before onActivityCreated has built the list and adapter; the
        // flag is still stored in that case.
        if (mRvList != null && mThreeDAdapter != null) {
            if (isVipUser) {
                // Only the VIP case removes the header; turning VIP off does not restore it here.
                mRvList.removeHeaderView();
            }
            mThreeDAdapter.setAdVisible(!isVipUser);
            mRvList.notifyDataSetChanged();
        }
    }


    /**
     * Writes the current hour marker at most once per marker value, and only after
     * mActivityResultTimes reaches 2.
     */
    private void saveHasWatchInterAds() {
        if (mActivityResultTimes >= 2) {
            if (!hasWatchInterAds()) {
                AppSettings.getInstance().prefs.edit().putString("has_watch_inter_ads", buildHasWatchInterAdValue()).apply();
            }
        }
    }

    /**
     * True only when the stored marker equals the marker built for the current time, so it turns
     * false again when the hour changes.
     */
    private boolean hasWatchInterAds() {
        String oldValue = AppSettings.getInstance().prefs.getString("has_watch_inter_ads", "");
        if (TextUtils.isEmpty(oldValue)) {
            return false;
        }

        return oldValue.equals(buildHasWatchInterAdValue());

    }

    //记录ADs的日期：年、月、小时
    private String buildHasWatchInterAdValue() {
        // Concatenates year, month and hour of day with no separators; Calendar.MONTH is
        // zero-based, so the month part runs from 0 to 11.
        Calendar calendar = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(calendar.get(Calendar.YEAR));
        sb.append(calendar.get(Calendar.MONTH));
        sb.append(calendar.get(Calendar.HOUR_OF_DAY));
        String time = sb.toString();
        Log.d(TAG, time);
        return time;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_3d_set:
                if (mSensorTipsDialog != null) {
                    mSensorTipsDialog.show();
                }
                break;
            case R.id.bt_reload:
                FirebaseTracker.getInstance().logEvent("homepage_reload_click");

                // The retry event depends on whether a network was present when initData ran.
                if (mTrackType == 100001) {
                    FirebaseTracker.getInstance().logEvent("reload_fail_page_show_net_ok_retry");
                } else if (mTrackType == 100002) {
                    FirebaseTracker.getInstance().logEvent("reload_fail_page_show_net_no_retry");
                }

                // Showing the loading view here lets requestFailure show the fail view again if
                // this retry also fails; mPageIndex is not reset.
                mLoading.setVisibility(View.VISIBLE);
                mLoadFail.setVisibility(View.GONE);
                requestDataFromServer();
                break;
            default:
                break;
        }
    }

    /**
     * itemPosition is the adapter row and is kept in mCheckedIndex for notifyItemChanged later.
     * dataPosition is the index in the data list, and getDataPosition converts the row to it for
     * the preview.
     */
    public void onItemClick(int itemPosition, int dataPosition, ThreeDWallpaperItem.DataBean dataBean) {
        if (dataBean == null) {
            return;
        }
        FirebaseTracker.getInstance().logEvent("img_3d_click");
        FirebaseTracker.getInstance().logEvent("click_3d_img_" + dataBean.getId());

        mCheckedIndex = itemPosition;
        // Per-title click events are logged only for data positions 0 through 100.
        if(dataPosition <= 100){
            FirebaseTracker.getInstance().logEvent("wallpaper_thumbnail_click_" + dataBean.getTitle());
        }

        FirebaseTracker.getInstance().logEvent("img_all_click");

        //如果免费/或者已解锁，直接进入。否则弹出自定义观看激励广告对话框
        if (GrayStatus.ad_on && dataBean.hasLock() &&
                mRewardedAdDialog != null) {
            mRewardedAdDialog.showWithMessage(getString(R.string.watch_ad_video_tips_3d));
            FirebaseTracker.getInstance().logEvent("three_d_popup_show");
        }else{
            startPreviewActivity(mThreeDAdapter.getDataPosition(itemPosition), dataBean);
        }
    }

    private void startPreviewActivity(int position, ThreeDWallpaperItem.DataBean dataBean) {
        // Request code 8 is matched in onActivityResult.
        ThreeDPreViewActivity.startForResult(this, 8, position, dataBean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the preview re-checks the sensor banner, whatever the result code.
        if (requestCode == 8) {
            resetLayoutSensorError();
        }
    }

    /**
     * Only ever shows the error layout and never hides it. It needs the remote banner switch, a
     * watched reward and a device without a rotation sensor.
     */
    private void resetLayoutSensorError() {
        if (GrayStatus.tip_banner_show_control) {
            boolean hasWatched = AppSettings.getInstance().prefs.getBoolean("has_watched_reward", false);
            if (hasWatched && !ImageUtils.hasRotationSensor()) {
                mLayoutError.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so this CategoryViewModel instance is shared with the
        // activity, and only items whose w_type is 3d reach this fragment.
        mViewModel = ViewModelProviders.of(getActivity()).get(CategoryViewModel.class);
        mViewModel.getDataBean().observe(this, item ->{
            if(item.getW_type().equals("3d")){
                showCategory(item);
            }
        });
    }

    private void showCategory(DrawerLabelBean.DataBean item) {
        // The observer can fire before initView has run; in that case the choice is dropped, not
        // queued.
        if(mRvList == null){
            return;
        }
        mRvList.scrollToPosition(0);
        // Clearing the adapter, together with the sequence bump in requestDataFromServer, keeps
        // results from the previous source out of the category list.
        mThreeDAdapter.reset(Collections.emptyList());
        mPageIndex = 0;
        isLoadFromLocal = false;
        isLoadCategory = true;
        cate_id = item.getCate_id();
        mRvList.setHasLoadAll(false);
        requestDataFromServer();

    }

    @Override
    public void onLoadMore() {
        // After a local fallback, further pages come from the stored list at mPageIndex instead of
        // the network.
        if (isLoadFromLocal) {
            refreshRvListData(loadDataFromLocal(mPageIndex));
        } else {
            FirebaseTracker.getInstance().logEvent("threed_slide_num");
            FirebaseTracker.getInstance().logEvent("all_slide_num");
            requestDataFromServer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports a page view when the fragment becomes visible in a pager, in addition to the
        // report made in onResume.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ReportHelper.reportEvent("wallpaper3d_page_show", "wallpaper3d_page_show");
        }
    }
}
