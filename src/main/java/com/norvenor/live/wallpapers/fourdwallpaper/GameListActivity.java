/*
 * Shows one game category as a four-column grid. The grid starts from the GameBean passed in the
 * launching intent and is then replaced by a server fetch. initView reads the extras and can open
 * GameActivity at once for the item at the given position. It then sets up the RecyclerView and
 * either calls requestData or shows the failure view when offline. Both request callbacks end in
 * setRvListData, which falls back to the intent's items when the server fails or returns nothing.
 * Pull-to-refresh stays disabled until the first answer, and the reload button and onRefresh both
 * just call requestData again.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.CollectionUtils;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.adapter.GameListAdapter;
import com.norvenor.live.wallpapers.network.ListCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.entity.GameBean;
import com.norvenor.live.wallpapers.network.entity.GameListBean;
import com.norvenor.live.wallpapers.ui.GridWallpaperDecoration;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.wallpaper.base.common.util.TypeConfig;
import app.wallpaper.tracker.FirebaseTracker;
import app.image.codec.ImageUtils;

import security.mobo.security.SecurityMgr;

public class GameListActivity extends BaseAdsActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public static final String TAG = "GameListActivity";
    /**
     * Key of the parcelable GameBean extra, written by start and read in initView.
     */
    public static final String GAME_ITEM = "game_item";

    public SwipeRefreshLayout mSwipeLayout;
    public RecyclerView mRvList;
    public TextView mReload;
    public LinearLayout mLoading;
    public LinearLayout mLoadFail;
    public GameBean gameBean;
    public GameListAdapter listAdapter;
    public int mPageIndex = 1;
    public int mCategoryId;
    /**
     * Items carried inside the intent's GameBean; used for the recommended-id check, for the
     * isGame launch and as the fallback grid content.
     */
    public List<GameListBean> games;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        FirebaseTracker.getInstance().logEvent("game_detail_page_show");
        initView();
    }

    private void initView() {

        TextView title = findViewById(R.id.title);
        View back = findViewById(R.id.back);
        back.setOnClickListener(v -> onBackPressed());

        mSwipeLayout = findViewById(R.id.srl_list);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeLayout.setOnRefreshListener(this);
        // Refresh stays off until setRvListData or onFailure turns it on, so a swipe cannot fire
        // onRefresh before the first request has answered.
        mSwipeLayout.setEnabled(false);
        mRvList = findViewById(R.id.rv_list);
        mLoading = findViewById(R.id.ll_loading);
        mLoadFail = findViewById(R.id.ll_load_fail);
        mReload = findViewById(R.id.reload);
        mReload.setOnClickListener(this);

        Intent intent = getIntent();
        gameBean = intent.getParcelableExtra(GAME_ITEM);
        boolean isGame = getIntent().getBooleanExtra("isGame",false);
        int position = getIntent().getIntExtra("position",0);
        // Without a GameBean the screen keeps its bare layout: no title, no adapter and no
        // request.
        if (gameBean == null) {
            return;
        }
        title.setText(gameBean.getCate_name());
        mCategoryId = gameBean.getCate_id();

        games = gameBean.getItems();

        // whether the items hold one of the recommended games' ids
        boolean isSpecial = false;
        // The lookups stop at the first hit, so GAME_ID_2 is only scanned for when GAME_ID_1 is
        // absent, and GAME_ID_3 only when both are absent; the flag is handed to GameActivity
        // below.
        if (hasGameId(TypeConfig.GAME_ID_1)) {
            isSpecial = true;
        } else {
            if (hasGameId(TypeConfig.GAME_ID_2)) {
                isSpecial = true;
            } else {
                if (hasGameId(TypeConfig.GAME_ID_3)) {
                    isSpecial = true;
                }
            }
        }
        if(isGame){
            // Started for result with request code 8 on top of this screen; the list below is
            // still built afterwards. position defaults to 0 when the extra is missing.
            GameActivity.startForResult(this, 8,games.get(position),isSpecial);
        }
        // With no items no adapter is created and requestData is never reached, which matters
        // because setRvListData calls listAdapter.reset.
        if (CollectionUtils.isEmpty(games)) {
            return;
        }
        listAdapter = new GameListAdapter(this, false);
        // 8 dp of grid spacing, converted to pixels for the current screen density.
        mRvList.addItemDecoration(new GridWallpaperDecoration(ImageUtils.dpToPx(this, 8)));
        mRvList.setHasFixedSize(true);
        mRvList.setLayoutManager(new GridLayoutManager(this, 4));
        mRvList.setAdapter(listAdapter);


        // Offline start shows only the failure view; its reload button retries through onClick.
        if (ImageUtils.isNetworkConnected(this)) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            requestData();
        } else {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan of games that returns true on the first item whose id matches; an empty list
     * gives false.
     */
    private boolean hasGameId(int id) {
        for (GameListBean game : games) {
            if (game.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private void requestData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", getPackageName());
        params.put("versionCode", ImageUtils.getVersionCode(this));
        // Asks for 20 items of the category, sorted by "hot"; no page number is sent.
        params.put("pageSize", Integer.toString(20));
        params.put("w_type", "game");
        params.put("cate_id", Integer.toString(mCategoryId));
        params.put("sort", "hot");
        params.put("tm", System.currentTimeMillis() + "");

        // The signature is computed from the map as filled so far, so any further parameter must
        // be put before this line to be covered by it.
        params.put("sign", SecurityMgr.mdEncryption(this, params));

        RetrofitNetwork.INSTANCE.getRequest()
            .listGameCategory(params)
            .enqueue(new ListCallback<GameListBean>() {
                @Override
                public void onFailure(Throwable t) {
                    Log.d(TAG, "fetchData onFailure");
                    mSwipeLayout.setEnabled(true);
                    mSwipeLayout.setRefreshing(false);
                    // read before setRvListData hides the loading view
                    boolean wasLoading = mLoading.getVisibility() == View.VISIBLE;
                    setRvListData(games);

                    // If the initial load or a reload was showing, the failure view appears over
                    // the fallback grid; after a failed pull-to-refresh the loading view was
                    // already hidden, so only the fallback grid stays visible.
                    if (wasLoading) {
                        mLoadFail.setVisibility(View.VISIBLE);
                    } else {
                        mLoadFail.setVisibility(View.GONE);
                    }
                    mLoading.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(List<GameListBean> data) {
                    // An empty server list keeps the intent's items instead of blanking the grid.
                    if(data.size()==0)
                        setRvListData(games);
                    else
                        setRvListData(data);
                }
            });
    }

    /**
     * Turns null into an empty list, hides both status views, re-enables refresh, stops the
     * spinner and passes the list to the adapter's reset. It needs listAdapter, which initView
     * creates before its first requestData call.
     */
    private void setRvListData(List<GameListBean> list) {

        if (list == null) {
            list = Collections.emptyList();
        }

        mLoading.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.GONE);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setRefreshing(false);


        listAdapter.reset(list);
    }

    public static void start(Fragment fragment, int requestCode, GameBean data, boolean isGame, int position ,boolean is_vip_user) {

        // Does nothing when the fragment is null or detached; the result comes back to the
        // fragment under requestCode.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }

        final Intent starter = new Intent(fragment.getContext(), GameListActivity.class);
        starter.putExtra(GAME_ITEM, data);
        starter.putExtra("is_vip_user",is_vip_user);
        starter.putExtra("isGame", isGame);
        starter.putExtra("position",position);
        fragment.startActivityForResult(starter,requestCode);
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload) {
            // Showing the loading view first lets onFailure treat a retry like the first load and
            // show the failure view again if it fails.
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            requestData();
        }
    }
}
