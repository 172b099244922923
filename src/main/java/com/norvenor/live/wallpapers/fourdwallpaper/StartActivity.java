/*
 * Shows a splash screen on first launch and then hands off to FourDActivity. When
 * MyApp.getHadLaunched() is true, it forwards at once and does nothing else. Otherwise it starts
 * loading a splash ad and a timer in onCreate. An ad that loads while the activity is resumed is
 * shown in OpenAdActivity. The timer and onResume share the isForeground and isTimeUp flags, so
 * navigation happens exactly when both hold, whichever comes second.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.R;
import com.tenjin.android.TenjinSDK;

import app.wallpaper.tracker.FirebaseTracker;
import app.image.codec.ImageUtils;

public class StartActivity extends BaseActivity implements ATSplashAdListener {
    public static final String className = StartActivity.class.getSimpleName();

    public FrameLayout adContianer;
    public ATSplashAd splashAd;
    public boolean isForeground = false;
    /**
     * Set true when OpenAdActivity is started and cleared in onAdDismiss.
     */
    public boolean isAdShowing = false;
    public boolean isTimeUp = false;
    public String openAdID = "";

    /**
     * This activity is passed as the ad listener, so loading reports back through the callbacks
     * below, with a 5000 ms fetch timeout. The scenario entry is logged before loadAd.
     */
    private void initAd() {
        this.openAdID = getString(R.string.adtiming_splash_id);
        this.splashAd = new ATSplashAd(this, this.openAdID, this, 5000, OpenAdActivity.defaultConfig);
        ATSplashAd.entryAdScenario(this.openAdID, "");
        this.splashAd.loadAd();
    }

    /**
     * Static so any activity can use it. It opens FourDActivity with only the alpha_out exit
     * animation, then finishes the caller so Back does not return to it.
     */
    public static void startMainActivity(Activity activity) {
        FourDActivity.start(activity);
        activity.overridePendingTransition(0, R.anim.alpha_out);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The early return skips the layout, the ad load and the timer, so splashAd stays null for
        // returning users.
        if (MyApp.getHadLaunched()) {
            startActivity(new Intent(this, FourDActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        FirebaseTracker.getInstance().logEvent("first_open_page_show");
        this.adContianer = findViewById(R.id.adContainer);
        initAd();
        ((TextView) findViewById(R.id.tv_version)).setText(getResources().getText(R.string.app_name) + " V" + ImageUtils.getVersionName(this));
        // Fallback after 6000 ms, 1000 ms past the 5000 ms ad load timeout. It navigates while
        // this activity is resumed; otherwise onResume navigates on return.
        getWindow().getDecorView().postDelayed(() -> {
            Log.d("AppOpenManager", "start activity");
            if (isForeground) {
                startMainActivity(StartActivity.this);
            }
            isTimeUp = true;
        }, 6000L);
    }

    @Override
    public void onNoAdError(AdError adError) {
        Log.d("ad-request", "splash onNoAdError " + this.openAdID + " error code :" + adError.getCode() + " " + adError.getDesc());
    }

    @Override
    public void onAdLoaded(boolean z) {
        Log.d("ad-request", "splash onAdLoaded: success! :" + this.openAdID);
        // A load that lands while this activity is paused shows no ad and leaves navigation to the
        // timer and onResume.
        if (this.isForeground && this.splashAd.isAdReady()) {
            Intent intent = new Intent(this, OpenAdActivity.class);
            intent.putExtra(OpenAdActivity.FROM_START_ACTIVITY, true);
            startActivity(intent);
            this.isAdShowing = true;
        }
    }

    @Override
    public void onAdLoadTimeout() {
        Log.d("ad-request", "splash onAdLoadTimeout " + this.openAdID);
    }

    @Override
    public void onAdClick(ATAdInfo aTAdInfo) {
    }

    @Override
    public void onAdShow(ATAdInfo aTAdInfo) {
    }

    @Override
    public void onAdDismiss(ATAdInfo aTAdInfo, ATSplashAdExtraInfo aTSplashAdExtraInfo) {
        this.isAdShowing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // isForeground is true only between onResume and onPause. It gates both navigation paths
        // above.
        this.isForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isForeground = true;
        // When the timer fired while paused, for example during OpenAdActivity, returning here
        // goes straight to the main screen.
        if (this.isTimeUp) {
            startMainActivity(this);
        }
        // Runs on every resume, including the first one after onCreate.
        tenjinSDKTrack();
        FirebaseTracker.getInstance().logEvent("splash_page_resume");
    }

    private void tenjinSDKTrack() {
        TenjinSDK instance = TenjinSDK.getInstance(this, getResources().getString(R.string.com_tenjin_android_appstream_api));
        instance.optInParams(new String[]{"ip_address", "advertising_id", "limit_ad_tracking", "referrer"});
        instance.connect();
    }

    @Override
    public void onDestroy() {
        // splashAd is null when onCreate took the early return. Clearing the listeners stops ad
        // callbacks from reaching a destroyed activity.
        if (this.splashAd != null) {
            this.splashAd.setAdListener(null);
            this.splashAd.setAdDownloadListener(null);
            this.splashAd.setAdSourceStatusListener(null);
        }
        super.onDestroy();
    }
}
