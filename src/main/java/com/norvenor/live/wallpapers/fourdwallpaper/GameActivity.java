/*
 * Runs a web game from a GameListBean in a WebView. onCreate reads the bean and MY_GAME flag from
 * the intent, records games not launched as the user's own in the stored game list, enables
 * JavaScript with caching off, loads the game's link and registers an ad-removal receiver. The
 * WebViewClient moves between the loading text, the page and a failure view, and the retry button
 * reloads the link.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.entity.GameListBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.wallpaper.base.common.util.TypeConfig;
import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.tracker.FirebaseTracker;

public class GameActivity extends BaseAdsActivity implements View.OnClickListener {

    public static final String TAG = "GameActivity";
    public static final String GAME_KEY = "GAME_KEY";
    public static final String MY_GAME = "MY_GAME";

    public WebView webView;
    public GameListBean bean;
    public TextView mLoading;
    public LinearLayout mLoadFail;
    public UnifiedNativeAd mUnifiedNativeAd;
    public Intent intent;
    public TextView tvTitle;
    public AdLoader mAdLoader;
    /**
     * Taken from the MY_GAME extra with default true, then forced true for the three preset game
     * ids.
     */
    public boolean isMyGame;


    /**
     * Both starters pass the game as a Parcelable extra with the MY_GAME flag; the caller gets the
     * result under requestCode.
     */
    public static void startForResult(Activity activity, int requestCode, GameListBean game, boolean isMyGame) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra(GAME_KEY, game);
        intent.putExtra(MY_GAME, isMyGame);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, GameListBean game, boolean isMyGame) {
        Intent intent = new Intent(fragment.getContext(), GameActivity.class);
        intent.putExtra(GAME_KEY, game);
        intent.putExtra(MY_GAME, isMyGame);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        FirebaseTracker.getInstance().logEvent("game_page_show_control");

        initView();

        initWebView();

        setWebView();

        // Each ad-removal broadcast rereads the "remove_all_ads" flag and passes it to
        // resetNativeAdView.
        registerVipBroadcastReceiver(new AdRemovalReceiver());
    }

    private void initView() {
        mLoading = findViewById(R.id.tv_loading);
        webView = findViewById(R.id.web_view);
        mLoadFail = findViewById(R.id.ll_web_load_fail);
        findViewById(R.id.tv_retry).setOnClickListener(this);
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        // setBackgroundResource replaces the background set on the line before, so the gradient
        // shows until the page draws.
        webView.setBackgroundResource(R.drawable.bg_blue_gradual);

        intent = getIntent();
        bean = intent.getParcelableExtra(GAME_KEY);
        // Default true means a missing extra records nothing in the stored list.
        isMyGame = intent.getBooleanExtra(MY_GAME, true);

        if (bean == null) {
            return;
        }
        // Runs before the preset check below, so a preset game launched with false is still
        // recorded.
        if (!isMyGame) {
            setMyGame(bean);
        }

        // preset games are always treated as the user's own games
        if (bean.getId() == TypeConfig.GAME_ID_1
                || bean.getId() == TypeConfig.GAME_ID_2
                || bean.getId() == TypeConfig.GAME_ID_3) {
            isMyGame = true;
        }


    }

    public void resetNativeAdView(boolean removeAds) {
    }

    /**
     * JavaScript is on for the game page; LOAD_NO_CACHE fetches from the network on every load,
     * and overview mode fits the page to the WebView width.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {

            // window.alert
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }


    private void setWebView() {
        webView.loadUrl(bean.getLink());
        // The loading text shows on each page start and hides once the new page's content first
        // becomes visible.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mLoading.getVisibility() == View.GONE) {
                    mLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (mLoading.getVisibility() == View.VISIBLE) {
                    mLoading.setVisibility(View.GONE);
                }
            }

            // Loading every URL in this WebView and returning true keeps navigation inside the
            // game screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // This older callback reports main-page errors; the failure view only replaces a
            // visible loading text, so an error after the page shows leaves it as is.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mLoading.getVisibility() == View.VISIBLE && mLoadFail.getVisibility() == View.GONE) {
                    mLoadFail.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Resets to the loading text and reloads the link from scratch.
            case R.id.tv_retry:
                mLoading.setVisibility(View.VISIBLE);
                mLoadFail.setVisibility(View.GONE);
                webView.loadUrl(bean.getLink());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class AdRemovalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean removeAds = AppSettings.getInstance().prefs.getBoolean("remove_all_ads", false);
            resetNativeAdView(removeAds);


        }
    }

    /**
     * Moves the game to the end of the stored list, reverses the whole list and saves it as JSON
     * under "my_game_live_preset_data"; remove uses GameListBean.equals to drop an earlier copy.
     * Example: stored [A, B] plus C gives [A, B, C], saved as [C, B, A]; adding B to that gives
     * [C, A, B], saved as [B, A, C].
     */
    private void setMyGame(GameListBean game) {
        if (game == null) {
            return;
        }
        AppSettings store = AppSettings.getInstance();
        List<GameListBean> myGames = AppSettings.getInstance().getMyGameList();
        if (myGames != null) {
            myGames.remove(game);
        } else {
            myGames = new ArrayList<>();
        }
        myGames.add(game);
        Collections.reverse(myGames);
        store.prefs.edit().putString("my_game_live_preset_data", new Gson().toJson(myGames)).apply();

    }
}
