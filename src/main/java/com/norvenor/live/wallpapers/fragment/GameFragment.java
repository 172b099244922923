/*
 * Shows a list of game wallpaper categories and, when the screen becomes visible with a preference
 * flag set, a one-time image dialog promoting a game. Set-up runs in onActivityCreated only when
 * external storage is mounted: initView finds the views and builds the dialog, then initData wires
 * the adapter and fetches data if the network is connected. requestData sends signed parameters;
 * on success setMyGame prepends a "My Game" row to the received list before setRvListData hands it
 * to the adapter, and on failure setData falls back to the list kept in AppSettings.
 * requestPushData picks the first category whose ID is not in the saved history, and showDialog
 * shows it and records it there. Tapping the dialog opens GameActivity with request code 8, and
 * returning with that code re-fetches the list when the gray-status flag allows it.
 */
package com.norvenor.live.wallpapers.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.adapter.GameAdapter;
import com.norvenor.live.wallpapers.fourdwallpaper.GameActivity;
import com.norvenor.live.wallpapers.network.ListCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.entity.GameBean;
import com.norvenor.live.wallpapers.network.entity.GameListBean;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.wallpaper.core.common.data.GameCenterConfig;
import app.wallpaper.base.common.util.TypeConfig;
import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.typetoken.IntegerListToken;
import app.wallpaper.tracker.FirebaseTracker;
import app.wallpaper.tracker.FacebookTracker;
import app.feedback.dialog.ImageDialog;
import app.image.codec.ImageUtils;

import security.mobo.security.SecurityMgr;

public class GameFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final String TAG = "GameFragment";

    public RecyclerView recyclerView;
    public SwipeRefreshLayout mSwipeLayout;
    public ImageDialog gamePushDialog;
    public LinearLayout mLoading;
    public LinearLayout mLoadFail;
    public TextView mReload;
    /**
     * Row last shown in the push dialog; null until showDialog runs. The dialog's click listener
     * and the history reset in requestPushData both depend on whether it is null.
     */
    public GameListBean gameListBean = null;
    public GameAdapter gameAdapter;
    /**
     * Read from the arguments in onActivityCreated; the adapter receives its negation.
     */
    public boolean isVipUser = false;
    public static boolean isDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FirebaseTracker.getInstance().logEvent("game_list_page_show");
        Bundle bundle = getArguments();
        if (bundle != null) {
            isVipUser = bundle.getBoolean("is_vip_user");
        }
        // Two page-show events are logged on every creation, before the storage check.
        FirebaseTracker.getInstance().logEvent("wallpaper_cate_list_page_show");
        // When storage is not mounted, neither initView nor initData runs, so the view fields,
        // adapter and dialog all stay null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            initView();
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        isDialog = true;
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires both the flag and request code 8, the code initData's listener passes to
        // GameActivity.startForResult; resultCode is not checked.
        if (GrayStatus.game_detail_return_ads_control) {
            if (requestCode == 8) {
                requestData();
            }
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        mSwipeLayout = findViewById(R.id.id_swipe);
        mSwipeLayout.setColorSchemeResources(R.color.secondary_color);
        mSwipeLayout.setOnRefreshListener(this);
        // Stays disabled until the first request ends, since setRvListData and the failure
        // callback are the only places that enable it.
        mSwipeLayout.setEnabled(false);
        mLoading = findViewById(R.id.llay_content_loading_bar);
        mLoadFail = findViewById(R.id.llay_content_load_fail_bar);
        mReload = findViewById(R.id.home_banner_load_content_reload);
        mReload.setOnClickListener(this);
        // Must run before initData, which attaches its click listener to this dialog.
        gamePushDialog = new ImageDialog(getContext());
    }

    /**
     * The flag travels in the arguments Bundle so that onActivityCreated reads it back, including
     * after the framework recreates the fragment.
     */
    public static GameFragment newInstance(boolean isVipUser) {
        GameFragment instance = new GameFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_vip_user", isVipUser);
        instance.setArguments(bundle);
        return instance;
    }

    private void initData() {
        gameAdapter = new GameAdapter(this, !isVipUser);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(gameAdapter);
        // With no row shown yet the tap opens nothing, but the click event is still logged.
        gamePushDialog.listener = () -> {
            if (gameListBean != null) {
                GameActivity.startForResult(GameFragment.this, 8, gameListBean, false);
            }
            FirebaseTracker.getInstance().logEvent("game_guide_page_click");
        };

        // Offline, no request is made and only the fail bar shows; its Reload button goes through
        // onClick.
        if (ImageUtils.isNetworkConnected(getContext())) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            requestData();
        } else {
            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same two steps as the Reload button.
        ImageUtils.saveGameList(getContext());
        requestData();
    }

    private void requestData() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Asks for page size 20, limit 6 and type "game", with the current time in milliseconds.
        // The sign is computed over the map before the "sign" key is added, so it is not part of
        // its own input.
        Map<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("versionCode", ImageUtils.getVersionCode(context));
        params.put("pageSize", Integer.toString(20));
        params.put("limit", Integer.toString(6));
        params.put("w_type", "game");
        long tm = System.currentTimeMillis();
        params.put("tm", tm + "");
        String sign = SecurityMgr.mdEncryption(context, params);
        params.put("sign", sign);

        RetrofitNetwork.INSTANCE.getRequest().listGameWallpaper(params).enqueue(new ListCallback<GameBean>() {
            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "fetchData onFailure");
                // The swipe is enabled and its spinner stopped here because setData's empty branch
                // does neither.
                mSwipeLayout.setEnabled(true);
                mSwipeLayout.setRefreshing(false);
                setData();
            }

            @Override
            public void onResponse(final List<GameBean> pageList) {
                // setMyGame adds the "My Game" row to this same list before it reaches the
                // adapter. If pageList is null, setMyGame only fills its own new list, and
                // setRvListData receives null and clears the adapter.
                setMyGame(pageList);
                setRvListData(pageList);
            }
        });
    }

    private void requestPushData() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("versionCode", ImageUtils.getVersionCode(context));
        // Asks for page 1 with 10 items; unlike requestData, there is no w_type.
        params.put("pageSize", Integer.toString(10));
        params.put("page", Integer.toString(1));
        long tm = System.currentTimeMillis();
        params.put("tm", tm + "");
        String sign = SecurityMgr.mdEncryption(context, params);
        params.put("sign", sign);

        RetrofitNetwork.INSTANCE.getRequest().listGamePushCategory(params).enqueue(new ListCallback<GameListBean>() {
            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "fetchData onFailure");
            }

            @Override
            public void onResponse(final List<GameListBean> pageList) {
                // A null list shows no dialog and leaves the saved history unchanged.
                if (pageList == null) {
                    return;
                }
                AppSettings settings = AppSettings.getInstance();
                String key = "game_push_key";
                String pushJson = settings.prefs.getString(key, null);
                Gson gson = new Gson();
                // A missing key gives a null JSON string, which parses to null, so no history
                // means the first row is shown.
                List<Integer> mGamePushIds = gson.fromJson(pushJson, new IntegerListToken().getType());
                if (mGamePushIds == null) {
                    List<Integer> ids = new ArrayList<>();
                    showDialog(pageList, ids, 0);
                    return;
                }
                // The first row whose ID has not been pushed yet opens the dialog, once per
                // response.
                for (int i = 0; i < pageList.size(); i++) {
                    if (!mGamePushIds.contains(pageList.get(i).getId())) {
                        showDialog(pageList, mGamePushIds, i);
                        return;
                    }
                }
                // Every row was already pushed. If no dialog has been shown in this fragment and
                // the history is not empty, the history is cleared and the first row shown again.
                // Example: saved IDs [3, 5] and rows 3 and 5 both match, so the history is
                // cleared, row 3 is shown and [3] is saved.
                if (gameListBean == null && mGamePushIds.size() != 0) {
                    mGamePushIds.clear();
                    showDialog(pageList, mGamePushIds, 0);
                }
            }
        });
    }

    private void setData() {
        // A non-empty saved list takes the same path as a successful response.
        List<GameBean> pageList = AppSettings.getInstance().getGameList();
        if (!CollectionUtils.isEmpty(pageList)) {
            setMyGame(pageList);
            setRvListData(pageList);
        } else {
            // After saveGameList the list is read again; if it is now filled it is shown without
            // the "My Game" row.
            ImageUtils.saveGameList(getContext());
            if (!CollectionUtils.isEmpty(AppSettings.getInstance().getGameList())) {
                setRvListData(AppSettings.getInstance().getGameList());
            } else if (mLoading.getVisibility() == View.VISIBLE) {
                mLoadFail.setVisibility(View.VISIBLE);
            } else {
                mLoadFail.setVisibility(View.GONE);
            }
            mLoading.setVisibility(View.GONE);
        }
    }

    private void setRvListData(List<GameBean> pageList) {
        // A null list becomes an empty list, which clears the adapter.
        if (pageList == null) {
            pageList = Collections.emptyList();
        }
        mLoading.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.GONE);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setRefreshing(false);
        gameAdapter.reset(pageList);
    }

    private void setMyGame(List<GameBean> pageList) {
        if (pageList == null) {
            pageList = new ArrayList<>();
        }
        List<GameListBean> nativeGameList = AppSettings.getInstance().getMyGameList();
        if (!CollectionUtils.isEmpty(nativeGameList)) {
            // Ids -100, -101 and -102 belong to the built-in games, which are added separately below
            for (int i = 0; i < nativeGameList.size(); i++) {
                if (nativeGameList.get(i).getId() == TypeConfig.GAME_ID_1 ||
                        (nativeGameList.get(i).getId() == TypeConfig.GAME_ID_2) ||
                        (nativeGameList.get(i).getId() == TypeConfig.GAME_ID_3)) {
                    // Stepping i back keeps the index on the element that moved into the removed
                    // slot, so two matching IDs next to each other are both removed.
                    nativeGameList.remove(i);
                    i--;
                }
            }
        }
        // Order in the row: configured game 1, 2 and 3, each added only when non-null and each
        // logging a show event to both trackers, followed by the remaining stored games.
        List<GameListBean> localGameList = new ArrayList<>();
        if (GameCenterConfig.getInstance().getGame1() != null) {
            localGameList.add(GameCenterConfig.getInstance().getGame1());
            FirebaseTracker.getInstance().logEvent("gamecenter_game1_show");
            FacebookTracker.getInstance().logEvent("gamecenter_game1_show");
        }
        if (GameCenterConfig.getInstance().getGame2() != null) {
            localGameList.add(GameCenterConfig.getInstance().getGame2());
            FirebaseTracker.getInstance().logEvent("gamecenter_game2_show");
            FacebookTracker.getInstance().logEvent("gamecenter_game2_show");
        }
        if (GameCenterConfig.getInstance().getGame3() != null) {
            localGameList.add(GameCenterConfig.getInstance().getGame3());
            FirebaseTracker.getInstance().logEvent("gamecenter_game3_show");
            FacebookTracker.getInstance().logEvent("gamecenter_game3_show");
        }
        if (!CollectionUtils.isEmpty(nativeGameList)) {
            localGameList.addAll(nativeGameList);
        }
        if (!CollectionUtils.isEmpty(localGameList)) {
            // The row is inserted at index 0 only when it holds at least one game.
            pageList.add(0, new GameBean("My Game", "game", 57570, " ", localGameList));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.home_banner_load_content_reload) {
            // The loading bar is made visible so that, if this request fails, setData shows the
            // fail bar again.
            mLoading.setVisibility(View.VISIBLE);
            mLoadFail.setVisibility(View.GONE);
            ImageUtils.saveGameList(getContext());
            requestData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The preference defaults to false, and showDialog resets it to false. super is called
            // after this check whether or not the fragment is visible.
            if (AppSettings.getInstance().prefs.getBoolean("game_first_push", false)) {
                requestPushData();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void showDialog(List<GameListBean> pageList, List<Integer> mGamePushIds, int position) {
        // The UI thread runs this because the network callbacks call it. The shown ID is appended
        // and saved, and "game_first_push" is cleared so later visibility changes skip the push
        // request until something sets the flag again. A reply that arrives after the screen
        // was left, or while its views were never set up, shows nothing.
        if (getActivity() == null || gamePushDialog == null) {
            return;
        }
        // The row is read from the list inside the runnable, using the position chosen by the
        // caller.
        getActivity().runOnUiThread(() -> {
            gameListBean = pageList.get(position);
            gamePushDialog.display();
            FirebaseTracker.getInstance().logEvent("game_guide_page_show");
            gamePushDialog.setContent(gameListBean.getThumbnail(), gameListBean.getName());
            // When the history was just cleared, the saved list ends up holding only this ID.
            mGamePushIds.add(gameListBean.getId());
            AppSettings.getInstance().saveGamePushIds(mGamePushIds);
            AppSettings.getInstance().setBoolean("game_first_push", false);
        });
    }
}
