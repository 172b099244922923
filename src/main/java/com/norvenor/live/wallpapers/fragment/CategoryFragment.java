/*
 * Shows the home page as three horizontal category lists, for 3d, lighting and 4k wallpapers, all
 * filled by a single getAllCategory request. A loading panel and a fail panel with a retry button
 * are toggled around that request. Tapping a category stores it in the activity-scoped
 * CategoryViewModel, asks the host FourDActivity to load that category's wallpapers, and logs an
 * event. Setup runs in a fixed order: onCreate gets the view model, and onCreateView picks a
 * layout by external storage state. onActivityCreated then reads the arguments and casts the host;
 * it builds views and adapters only when storage is mounted, since only that layout has them.
 */
package com.norvenor.live.wallpapers.fragment;

import android.graphics.Rect;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.adapter.CategoryAdapter;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.SameTypeRequest;
import com.norvenor.live.wallpapers.network.entity.DrawerLabelBean;
import com.norvenor.live.wallpapers.ui.LoadMoreRecyclerView;
import com.norvenor.live.wallpapers.viewmodel.CategoryViewModel;

import java.util.Collections;
import java.util.List;

import app.wallpaper.tracker.FirebaseTracker;
import app.image.codec.ImageUtils;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.OnLoadMoreListener {
    public static final String TAG = CategoryFragment.class.getSimpleName();

    /**
     * The view model is scoped to the host activity, so other fragments of that activity get the
     * same instance and can read the selected category.
     */
    public CategoryViewModel mViewModel;

    public CategoryAdapter m3dAdapter;
    public CategoryAdapter mLightingAdapter;
    public CategoryAdapter m4kAdapter;
    public RecyclerView mRv3d;
    public RecyclerView mRvLighting;
    public RecyclerView mRv4k;
    public FourDActivity mActivity;
    public LinearLayout mLoading;
    public LinearLayout mLoadFail;
    /**
     * Set from the "is_vip_user" argument in onActivityCreated; it stays false when the fragment
     * has no arguments.
     */
    public boolean isVipUser = false;

    /**
     * The adapters must exist before the request starts, because the response callback calls reset
     * on all three. Offline, no request is made; the fail panel appears and its retry button
     * starts the request.
     */
    private void initData() {

        m3dAdapter = new CategoryAdapter(getContext(), false);
        m3dAdapter.setOnItemClickListener(this::onItemClick);
        mLightingAdapter = new CategoryAdapter(getContext(), false);
        mLightingAdapter.setOnItemClickListener(this::onItemClick);
        m4kAdapter = new CategoryAdapter(getContext(), false);
        m4kAdapter.setOnItemClickListener(this::onItemClick);

        initRecycle(mRv3d, m3dAdapter);
        initRecycle(mRvLighting, mLightingAdapter);
        initRecycle(mRv4k, m4kAdapter);

        if (ImageUtils.isNetworkConnected(getContext())) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            requestCategoryInfo();
        }else{
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays out each list horizontally. The decoration gives every item 8dp on both its left and
     * right side, so neighbouring items end up 16dp apart.
     */
    private void initRecycle(RecyclerView rv, CategoryAdapter adapter) {
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = outRect.left = ImageUtils.dpToPx(getContext(), 8.0F);
            }
        });
    }

    /**
     * These ids exist only in fragment_home_layout, so this method runs only on the
     * mounted-storage path.
     */
    private void initView() {
        mRv3d = findViewById(R.id.rv_3d);
        mRvLighting = findViewById(R.id.rv_lighting);
        mRv4k = findViewById(R.id.rv_4k);
        mLoading = findViewById(R.id.llLoading);
        mLoadFail = findViewById(R.id.llLoadFail);
        findViewById(R.id.btnTry).setOnClickListener(this);
    }

    /**
     * The VIP flag goes into the arguments bundle, which the framework keeps across fragment
     * recreation, rather than into a field.
     */
    public static CategoryFragment newInstance(boolean isVipUser) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_vip_user", isVipUser);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The view model is updated before the activity request. The event name lowercases the
     * category name and turns every space into an underscore. For example, a "3d" category named
     * "Cute Animals" logs "cate_3d_cute_animals", and "lighting" categories use the "cate_live_"
     * prefix. An unknown w_type loads the category but logs no event.
     */
    private void onItemClick(int itemPosition, int dataPosition, DrawerLabelBean.DataBean category) {
        mViewModel.setDataBean(category);
        mActivity.requestDetailCategoryPaper(category);

        String name = category.getCate_name().toLowerCase().replace(" ", "_");
        switch (category.getW_type()) {
            case "3d":
                FirebaseTracker.getInstance().logEvent(String.format("cate_3d_%s", name));
                break;
            case "4k":
                FirebaseTracker.getInstance().logEvent(String.format("cate_4k_%s", name));
                break;
            case "lighting":
                FirebaseTracker.getInstance().logEvent(String.format("cate_live_%s", name));
                break;
            default:
                break;
        }
    }

    /**
     * One request fills all three lists. A network failure hides the loading panel and shows the
     * fail panel.
     */
    private void requestCategoryInfo(){
        SameTypeRequest.getAllCategory(getContext(), new CommonCallback(){

            @Override
            public void onFailure(Throwable error, boolean requestFailed) {
                Log.d(TAG, "onFailure: drawer layout label");
                mLoading.setVisibility(View.GONE);
                mLoadFail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Object response) {
                DrawerLabelBean drawerLabelBean = (DrawerLabelBean)response;
                mLoading.setVisibility(View.GONE);
                mLoadFail.setVisibility(View.GONE);
                // Both panels are hidden first. A non-zero ret is treated as a failure by calling
                // onFailure directly, which shows the fail panel again.
                if (0 != drawerLabelBean.getRet()) {
                    onFailure(new Throwable(), false);
                } else {
                    // A type missing from the response is replaced with an empty list, so each
                    // adapter always gets a non-null list and is cleared instead of keeping old
                    // items.
                    List<DrawerLabelBean.DataBean> type3dData = drawerLabelBean.getData("3d");
                    if(type3dData == null)
                        type3dData = Collections.emptyList();
                    m3dAdapter.reset(type3dData);
                    List<DrawerLabelBean.DataBean> typeLiveData = drawerLabelBean.getData("lighting");
                    if(typeLiveData == null)
                        typeLiveData = Collections.emptyList();
                    mLightingAdapter.reset(typeLiveData);
                    List<DrawerLabelBean.DataBean> type4kData = drawerLabelBean.getData("4k");
                    if(type4kData == null)
                        type4kData = Collections.emptyList();
                    m4kAdapter.reset(type4kData);
                }
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isVipUser = bundle.getBoolean("is_vip_user");
        }

        FirebaseTracker.getInstance().logEvent("homepage_show");
        // This repeats the storage test in onCreateView; both must agree, or initView would look
        // up ids in the fallback layout that lacks them.
        boolean showWallPaper = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // The cast runs even when storage is unmounted, so a host that is not a FourDActivity
        // fails here with a ClassCastException.
        mActivity = (FourDActivity) getActivity();
        if (showWallPaper) {
            initView();
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button repeats the panel switch from initData and sends the request again.
            case R.id.btnTry:
                mLoading.setVisibility(View.VISIBLE);
                mLoadFail.setVisibility(View.GONE);
                requestCategoryInfo();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = ViewModelProviders.of(getActivity()).get(CategoryViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without mounted external storage, a fallback layout is shown, and onActivityCreated
        // skips all view and data setup.
        boolean showWallPaper = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (showWallPaper)
            return inflater.inflate(R.layout.fragment_home_layout, container, false);
        else
            return inflater.inflate(R.layout.layout_home_cannot_use, container, false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
