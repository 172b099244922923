/*
 * Shows a paged grid of lighting wallpapers loaded from the server, either from the general list
 * request or, once a category arrives through the shared CategoryViewModel, from a per-category
 * request. Each page reply is merged into a persisted local list and passed to refreshRvListData,
 * which reapplies lock flags from the persisted unlock-id set, resets or appends to the adapter,
 * and advances mPageIndex. If the first page fails with a failed request, pages come from the
 * persisted list instead, and isLoadFromLocal keeps load-more on that path until a refresh or
 * category switch. When ads are on, a locked item opens a rewarded-video dialog: a reward unlocks
 * the item and opens the preview, while closing without a reward shows an interstitial. initView
 * must run before initData, because initData uses the list and status views that initView binds.
 */
package com.norvenor.live.wallpapers.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import com.norvenor.live.wallpapers.adapter.LightingAdapter;
import com.norvenor.live.wallpapers.fourdwallpaper.LightingPreViewActivity;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.ListCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.SameTypeRequest;
import com.norvenor.live.wallpapers.network.entity.DrawerLabelBean;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.network.entity.LightingWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.SameBean;
import com.norvenor.live.wallpapers.ui.GridWallpaperDecoration;
import com.norvenor.live.wallpapers.ui.LoadMoreRecyclerView;
import com.norvenor.live.wallpapers.viewmodel.CategoryViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.typetoken.LightingListType;
import app.wallpaper.tracker.FirebaseTracker;
import app.wallpaper.tracker.FacebookTracker;
import app.feedback.dialog.RewardVideoDialog;
import app.ads.interstitial.InterstitialAdHolder;
import app.ads.interstitial.AdPlacement;
import app.image.codec.ImageUtils;

import security.mobo.security.SecurityMgr;

/**
 * Acts as the retry button's click listener, the pull-to-refresh listener and the list's load-more
 * listener, all registered in initView and initData.
 */
public class LightingFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.OnLoadMoreListener {

    public static final String TAG = "LightingFragment";

    public SwipeRefreshLayout mSwipeLayout;
    public LoadMoreRecyclerView mRvList;
    public LightingAdapter mLightingAdapter;
    public LinearLayout mLoading, mLoadFail;
    /**
     * Read from the arguments set by newInstance; initData passes its negation to the adapter
     * constructor.
     */
    public boolean isVipUser = false;
    /**
     * Set only in requestFailure when the first page falls back to the persisted list; onRefresh
     * and showCategory clear it.
     */
    public boolean isLoadFromLocal = false;
    /**
     * Zero-based count of pages already shown; requests send mPageIndex + 1, and it grows only
     * when a page returned at least one item.
     */
    public int mPageIndex = 0;
    // Counts page requests; a reply to any but the latest one is dropped.
    private int mRequestSeq;
    public int mActivityResultTimes = 0;
    /**
     * Once showCategory sets this, no code shown here resets it, so later refreshes and load-more
     * calls keep using the category request with cate_id.
     */
    public boolean isLoadCategory  = false;
    public int cate_id = 0;
    public RewardVideoDialog mRewardedAdDialog;
    /**
     * Adapter item position of the last clicked item; the reward listener reads it after the
     * dialog finishes, so it must not change while the dialog is open.
     */
    public int mCheckedIndex;
    /**
     * Set by onReward and read and cleared by onClose, so a close that follows a reward opens the
     * preview exactly once.
     */
    public boolean mHasRewardedVideoCompleted;
    public InterstitialAdHolder mIntersititalInterrupt;

    public CategoryViewModel mViewModel;

    /**
     * Ids unlocked by watching a reward video; loaded in initData and written back under
     * "lt_unlock_ids" after each reward.
     */
    public Set<Integer> mUnLockIds;

    public RewardVideoDialog.RewardListener mOnRewardListener = new RewardVideoDialog.RewardListener() {
        @Override
        public void onReward() {
            Log.d(TAG, "onUserEarnedReward");
            mHasRewardedVideoCompleted = true;
            // If the checked position no longer maps to data, the reward is not recorded and
            // nothing is unlocked.
            LightingWallpaperItem.DataBean lockData = mLightingAdapter.getDataByItemPosition(mCheckedIndex);
            if (lockData == null) {
                return;
            }
            mUnLockIds.add(lockData.getId());
            lockData.setLock(false);
            mRvList.notifyItemChanged(mCheckedIndex);
            // The whole set is persisted so that refreshRvListData keeps these items unlocked on
            // later pages and later sessions.
            AppSettings.getInstance().putIntSet("lt_unlock_ids", mUnLockIds);
        }

        @Override
        public void onClose() {
            Log.d(TAG, "onRewardedVideoAdClosed");
            if (mHasRewardedVideoCompleted) {
                mHasRewardedVideoCompleted = false;
                // The adapter item position is converted to a data position here, because the
                // preview receives data positions, not item positions.
                startPreviewActivity(mLightingAdapter.getDataPosition(mCheckedIndex), mLightingAdapter.getDataByItemPosition(mCheckedIndex));
            } else {
                FirebaseTracker.getInstance().logEvent("live_interrupt");
                mIntersititalInterrupt.showAd();
            }
        }
    };

    public void updateDate(List<SameBean> dataBeans) {
    }

    /**
     * Copies each SameBean into a DataBean; the lock value copied here is replaced in
     * refreshRvListData by the unlock-set check.
     */
    private List<LightingWallpaperItem.DataBean> convertDataToLightingItem(List<SameBean> dataBeans){
        List<LightingWallpaperItem.DataBean> dataBeanList = new ArrayList<>();
        for (SameBean lwd:dataBeans){
            LightingWallpaperItem.DataBean lightingWallpaperItem = new LightingWallpaperItem.DataBean();
            lightingWallpaperItem.setId(lwd.getId());
            lightingWallpaperItem.setPreview(lwd.getPreview());
            lightingWallpaperItem.setThumbnail(lwd.getThumbnail());
            lightingWallpaperItem.setLock(lwd.isHasLock());
            lightingWallpaperItem.setTitle(lwd.getTitle());
            lightingWallpaperItem.setIs_free(lwd.getIs_free());
            dataBeanList.add(lightingWallpaperItem);
        }
        return dataBeanList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isVipUser = bundle.getBoolean("is_vip_user");
        }
        FirebaseTracker.getInstance().logEvent("lighting_wallpaper_page_show");
        // Matches the check in onCreateView: without mounted storage, the hint layout is shown and
        // no views or data are initialised.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            initView();
            initData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = ViewModelProviders.of(getActivity()).get(CategoryViewModel.class);
        // Only categories whose type is "lighting" switch this list; the observer follows the
        // fragment's lifecycle.
        mViewModel.getDataBean().observe(this,dataBean -> {
            if(dataBean.getW_type().equals("lighting")){
                showCategory(dataBean);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return inflater.inflate(R.layout.fragment_lighting, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_lighting_hint, container, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Retry shows the loading view again and re-requests the current page, mPageIndex being
        // unchanged by the failure.
        if (v.getId() == R.id.retry) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            requestDataFromServer();
        }
    }

    public void onItemClick(int itemPosition, int dataPosition, final LightingWallpaperItem.DataBean item) {
        if (item == null) {
            return;
        }
        FirebaseTracker.getInstance().logEvent("img_live_click");
        FirebaseTracker.getInstance().logEvent("click_lighting_img_" + item.getId());

        // This is the adapter item position. dataPosition is what the preview receives.
        mCheckedIndex = itemPosition;
        if (!GrayStatus.ad_on) {
            // 不展示广告，不控制图片是否锁上。
            startPreviewActivity(dataPosition, item);
        } else {
            if (item.hasLock()) {
                // With no dialog available, the lock is ignored and the preview opens directly.
                if (mRewardedAdDialog != null) {
                    mRewardedAdDialog.showWithMessage(getString(R.string.unlock_holder_12));
                    FirebaseTracker.getInstance().logEvent("live_popup_show");
                } else {
                    startPreviewActivity(dataPosition, item);
                }
            } else {
                startPreviewActivity(dataPosition, item);
            }
        }
        FacebookTracker.getInstance().logContentView(getString(R.string.tab_wallpapers));
        FirebaseTracker.getInstance().logEvent("img_all_click");
    }

    @Override
    public void onLoadMore() {
        // In local mode, load-more slices the persisted list at mPageIndex instead of calling the
        // server.
        if (isLoadFromLocal) {
            refreshRvListData(loadDataFromLocal(mPageIndex));
        } else {
            FirebaseTracker.getInstance().logEvent("light_slide_num");
            FirebaseTracker.getInstance().logEvent("all_slide_num");
            requestDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 makes refreshRvListData replace the adapter contents rather than
        // append.
        mPageIndex = 0;
        isLoadFromLocal = false;
        mRvList.setHasLoadAll(false);
        requestDataFromServer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            FacebookTracker.getInstance().logEvent("wallpaperlive_page_show");
            FirebaseTracker.getInstance().logEvent("wallpaperlive_page_show");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FacebookTracker.getInstance().logEvent("wallpaperlive_page_show");
        FirebaseTracker.getInstance().logEvent("wallpaperlive_page_show");
    }

    private void initView() {
        mSwipeLayout = findViewById(R.id.refresh_layout);
        mSwipeLayout.setColorSchemeResources(R.color.indigoA400);
        mSwipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first page is shown or its failure is handled.
        mSwipeLayout.setEnabled(false);

        mRvList = findViewById(R.id.rv_list);
        mLoading = findViewById(R.id.loading);
        mLoadFail = findViewById(R.id.load_failed);
        findViewById(R.id.retry).setOnClickListener(this);
        initRewardedAdDialog();
        initInterstitialAd(AdPlacement.INTERSTITIAL_1009);

        // This interstitial is the one shown when the reward dialog closes without a completed
        // reward.
        mIntersititalInterrupt = new InterstitialAdHolder(AdPlacement.INTERSTITIAL_1039, getActivity());
    }

    private void initRewardedAdDialog() {
        mRewardedAdDialog = new RewardVideoDialog(getActivity(), AdPlacement.REWARD_1016, "lighting");
        mRewardedAdDialog.rewardListener = mOnRewardListener;
        // Cancel and back share the same interstitial logic.
        mRewardedAdDialog.cancelListener = ()-> showInterAdWhenRewardedAdCancel();
        mRewardedAdDialog.backListener = ()-> showInterAdWhenRewardedAdCancel();
    }

    private void showInterAdWhenRewardedAdCancel() {
        if (GrayStatus.wallpaper_detail_back) {
            int count = AppSettings.getInstance().prefs.getInt("I_Lt", 0);
            // With control on, the counter under "I_Lt" counts cancels and every even count is
            // skipped: counts 1, 2, 3 show, skip, show. With control off the counter is left
            // unchanged and the ad always shows.
            if (GrayStatus.wallpaper_detail_back_control) {
                int insterstitiaNum = count + 1;
                AppSettings.getInstance().prefs.edit().putInt("I_Lt", insterstitiaNum).apply();
                if (insterstitiaNum % 2 == 0) {
                    return;
                }
            }
            showInterstitialAd("lighting");
        }
    }

    public static LightingFragment newInstance(boolean isVip) {
        LightingFragment fragment = new LightingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_vip_user", isVip);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initData() {
        // The adapter receives the inverse of the VIP flag.
        mLightingAdapter = new LightingAdapter(getContext(), !isVipUser);
        mLightingAdapter.setOnItemClickListener(this::onItemClick);
        mRvList.addItemDecoration(new GridWallpaperDecoration(MyApp.getFeedListItemMargin()));
        mRvList.setHasFixedSize(true);
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), MyApp.getFeedListItemCount()));
        mRvList.setAdapter(mLightingAdapter);
        mRvList.setOnLoadMoreListener(this);
        setAddOnScrollListener(mRvList, "lighting");

        // Copied into a new HashSet so rewards add to a set held by this fragment before it is
        // saved.
        mUnLockIds = new HashSet<>(AppSettings.getInstance().getIntSet("lt_unlock_ids"));
        // Seeds the persisted list before the first request, so a failed first page has data to
        // fall back on.
        initLocalWallpaperList();
        if (ImageUtils.isNetworkConnected(getContext())) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            requestDataFromServer();
        } else {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);
        }
    }

    private void initLocalWallpaperList() {
        // Seeding happens only when nothing is stored yet; a stored non-empty list is kept as is.
        List<LightingWallpaperItem.DataBean> localList = AppSettings.getInstance().getLightingList();
        if (!CollectionUtils.isEmpty(localList)) {
            return;
        }

        String json = ImageUtils.readAssetText(getContext(), "lighting_list.json");
        String decryptJson;
        try {
            // A decryption exception leaves storage empty, so saveDataToLocal later skips merging
            // and the fallback has nothing to show.
            decryptJson = ImageUtils.decryptAes(json, "YOUR_DECRYPT_KEY", "YOUR_DECRYPT_IV");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Gson parses the decrypted text into a DataBean list using the type from
        // LightingListType.
        localList = new Gson().fromJson(decryptJson, new LightingListType().getType());

        if (CollectionUtils.isEmpty(localList)) {
            return;
        }
        AppSettings.getInstance().saveLightingList(localList);
    }

    private void startPreviewActivity(int dataPosition, LightingWallpaperItem.DataBean item) {
        // Request code 8; onActivityResult here only calls super, so the preview's result has no
        // effect on this list.
        LightingPreViewActivity.startForResult(LightingFragment.this, 8, dataPosition, item);
    }

    private void refreshRvListData(List<LightingWallpaperItem.DataBean> dataBeanList) {
        // A null page is handled as an empty one, which also marks the list as fully loaded.
        if (dataBeanList == null) {
            dataBeanList = Collections.emptyList();
        }

        for (LightingWallpaperItem.DataBean dataBean : dataBeanList) {
            // Every item whose id is not in the unlock set is marked locked, overriding the lock
            // value that came from the server or the cache.
            dataBean.setLock(!mUnLockIds.contains(dataBean.getId()));
        }

        // The first page replaces the adapter contents, hides both status views and enables
        // refresh and auto load-more.
        if (mPageIndex == 0) {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.GONE);
            mSwipeLayout.setEnabled(true);
            mSwipeLayout.setRefreshing(false);
            mRvList.setAutoLoadMoreEnable(true);
            mLightingAdapter.reset(dataBeanList);
        } else {
            mLightingAdapter.addAll(dataBeanList);
        }
        // An empty page stops further load-more calls until onRefresh or showCategory clears the
        // flag.
        if (dataBeanList.size() == 0) {
            mRvList.setHasLoadAll(true);
        }

        mRvList.loadMoreComplete(dataBeanList.size());

        // Example: page 0 returns 20 items, mPageIndex becomes 1, and the next request sends
        // page=2; an empty page leaves the index unchanged.
        if (dataBeanList.size() > 0) {
            mPageIndex++;
        }
    }

    private void requestDataFromServer() {
        if (getContext() == null) {
            return;
        }
        // The sign is computed over the map after every other parameter is put, so it covers them
        // all, including the timestamp.
        Map<String, String> params = new HashMap<>();
        params.put("packageName", getContext().getPackageName());
        params.put("versionCode", ImageUtils.getVersionCode(getContext()));
        // The page size of 20 matches the 20-item slices used by loadDataFromLocal.
        params.put("pageSize", Integer.toString(20));
        params.put("page", Integer.toString(mPageIndex + 1));
        params.put("tm", "" + System.currentTimeMillis());
        params.put("sign", SecurityMgr.mdEncryption(getContext(), params));
        final int seq = ++mRequestSeq;
        if (isLoadCategory){
            // The category request uses only cate_id and the page number; the signed params map is
            // not sent on this path.
            SameTypeRequest.getRequestSameType(getContext(), cate_id, mPageIndex + 1, new ListCallback<SameBean>() {
                @Override
                public void onResponse(@NonNull List<SameBean> dataBeans) {
                    if (seq != mRequestSeq) return;
                    if (dataBeans != null) {
                        List<LightingWallpaperItem.DataBean> dataList = convertDataToLightingItem(dataBeans);
                        saveDataToLocal(dataList);
                        refreshRvListData(dataList);
                    } else {
                        // A null list is reported with requestFailed false, so the first page
                        // shows the failure view instead of the cache.
                        requestFailure(new Throwable(), false);
                    }
                }

                @Override
                public void onFailure(@Nullable Throwable t) {
                    if (seq != mRequestSeq) return;
                    requestFailure(t, false);
                }
            });
        }else{
            RetrofitNetwork.INSTANCE.getRequest().getLightingWallpaper(params).enqueue(new CommonCallback<LightingWallpaperItem>() {
                @Override
                public void onResponse(@NonNull LightingWallpaperItem result) {
                    if (seq != mRequestSeq) return;
                    // A non-zero ret is a failure but not a failed request, so no local fallback
                    // happens.
                    if (result.getRet() != 0) {
                        requestFailure(new Throwable(), false);
                    } else {
                        List<LightingWallpaperItem.DataBean> dataBeans = result.getData();
                        // The reply is merged into the persisted list before display, keeping the
                        // fallback cache current.
                        saveDataToLocal(dataBeans);
                        refreshRvListData(dataBeans);
                    }
                }

                @Override
                public void onFailure(@org.jetbrains.annotations.Nullable Throwable throwable, boolean requestFailed) {
                    if (seq != mRequestSeq) return;
                    requestFailure(throwable, requestFailed);
                }
            });
        }
    }

    /**
     * The local cache is used only when the first page fails and requestFailed is true. A failure
     * on a later page only marks a load error on the list.
     */
    private void requestFailure(Throwable throwable, boolean requestFailed) {
        FirebaseTracker.getInstance().logEvent("reload_fail_page_show_net_ok");
        if (mPageIndex == 0) {
            FirebaseTracker.getInstance().logEvent("first_open_lighting_request_fail");
            // Example: the first page fails with requestFailed true, so loadDataFromLocal(0)
            // returns up to 20 cached items; if it returns none, the failure view is shown.
            List<LightingWallpaperItem.DataBean> localList = (requestFailed ? loadDataFromLocal(mPageIndex) : null);
            if (CollectionUtils.isEmpty(localList)) {
                mSwipeLayout.setEnabled(true);
                mSwipeLayout.setRefreshing(false);
                mLoading.setVisibility(View.GONE);
                mLoadFail.setVisibility(View.VISIBLE);
            } else {
                // 加载本地缓存成功
                isLoadFromLocal = true;
                refreshRvListData(localList);
            }
        } else {
            // Failures on later pages leave the items already loaded in place and only flag a load
            // error on the list.
            mRvList.setLoadError(true);
        }
    }

    private List<LightingWallpaperItem.DataBean> loadDataFromLocal(int pageIndex) {
        List<LightingWallpaperItem.DataBean> localList = AppSettings.getInstance().getLightingList();
        // Example: pageIndex 2 on a 45-item list gives start 40, and end 60 is clamped to 45, so 5
        // items are returned; pageIndex 3 gives start 60, which returns an empty list and marks
        // the end.
        int start = pageIndex * 20;
        if (start >= localList.size()) {
            return Collections.emptyList();
        }
        int end = start + 20;
        if (end > localList.size()) {
            end= localList.size();
        }

        // subList returns a view backed by the list that getLightingList returned, not an
        // independent copy.
        return localList.subList(start, end);
    }

    private void saveDataToLocal(List<LightingWallpaperItem.DataBean> dataBeanList) {
        List<LightingWallpaperItem.DataBean> localList = AppSettings.getInstance().getLightingList();
        // Nothing is merged unless a persisted list already exists, so the cache only grows after
        // it has been seeded from the asset.
        if (CollectionUtils.isEmpty(localList)) {
            return;
        }
        if (CollectionUtils.isEmpty(dataBeanList)) {
            return;
        }
        int index;
        for (LightingWallpaperItem.DataBean dataBean: dataBeanList) {
            // indexOf uses DataBean's equals; a match is replaced in place and anything unmatched
            // is appended to the end.
            index = localList.indexOf(dataBean);
            if (index > -1) {
                localList.set(index, dataBean);
            } else {
                localList.add(dataBean);
            }
        }
        AppSettings.getInstance().saveLightingList(localList);
    }

    private void showCategory(DrawerLabelBean.DataBean dataBean){
        // If the views were never initialised, for example without mounted storage, the category
        // change is ignored.
        if(mRvList == null){
            return;
        }
        mRvList.scrollToPosition(0);
        // The list is cleared and paging starts over at page 0, so the first category page
        // replaces the current contents.
        mLightingAdapter.reset(Collections.emptyList());
        mPageIndex = 0;
        isLoadFromLocal = false;
        isLoadCategory = true;
        cate_id = dataBean.getCate_id();
        mRvList.setHasLoadAll(false);
        requestDataFromServer();
    }
}
