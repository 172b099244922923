/*
 * Shows a splash ad from the ATSplashAd SDK in a container sized to the current orientation, then
 * either goes on to FourDActivity or closes. onCreate sizes the container, builds the ad with a
 * 5000 ms timeout and passes the container size as local extras. If an ad is already ready it is
 * shown after a 10 ms post; otherwise a load is started and the activity finishes at once.
 * onAdDismiss picks the next screen from the from_start_activity extra, and onDestroy detaches the
 * listeners from the ad object.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;

import java.util.HashMap;
import java.util.Map;

import com.norvenor.live.wallpapers.R;

public class OpenAdActivity extends AppCompatActivity implements ATSplashAdListener {

    public String openAdID = "";
    /**
     * Boolean extra key; when true, dismissing the ad opens FourDActivity instead of just closing.
     */
    public static final String FROM_START_ACTIVITY = "from_start_activity";
    public static final String defaultConfig = "{\"unit_id\":0,\"ad_type\":-1,\"nw_firm_id\":2,\"adapter_class\":\"com.anythink.network.admob.AdmobATSplashAdapter\",\"content\":\"{\\\"unit_id\\\":\\\"ca-app-pub-0000000000000000\\\\\\/0000000000\\\",\\\"orientation\\\":\\\"1\\\",\\\"app_id\\\":\\\"ca-app-pub-0000000000000000~0000000000\\\"}\"}";
    public FrameLayout container;
    public boolean fromStartActivity;
    public ATSplashAd splashAd;
    public Activity currentAcName = null;
    public Activity mostCurrentActivity = null;
    public boolean needJump;
    public boolean inForeBackground;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ad);
        container = findViewById(R.id.splash_container);
        fromStartActivity = getIntent().getBooleanExtra(FROM_START_ACTIVITY, false);

        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        int orientation = getResources().getConfiguration().orientation;
        // Landscape gets 90% of the width at full height, locked to sensor landscape; portrait and
        // any other value get full width at 85% of the height, locked to sensor portrait. For
        // example, 1080x2340 in portrait gives 1080x1989.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85);
        }

        // The placement id comes from string resources and is also used for the scenario entry and
        // in the log lines.
        openAdID = getString(R.string.ad_time2_splash);
        splashAd = new ATSplashAd(OpenAdActivity.this, openAdID, this, 5000, defaultConfig);

        //set local extra info to get real width and height of your container.
        Map<String, Object> localMap = new HashMap<>();
        // The same pixel sizes just set on the container's layout params, so the ad is laid out
        // for the area it gets.
        localMap.put("key_width", layoutParams.width);
        localMap.put("key_height", layoutParams.height);
        localMap.put("ad_click_confirm_status", true);
        splashAd.setLocalExtra(localMap);


        // In scenario
        ATSplashAd.entryAdScenario(openAdID,"");
        // The show call runs from a main-thread post 10 ms after this point rather than directly
        // inside onCreate.
        if (splashAd.isAdReady()) {
            Log.i("ad-request", "SplashAd is ready to show.");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashAd.show(OpenAdActivity.this, container);
                }
            },10);
        } else {
            Log.i("ad-request", "SplashAd isn't ready to show, start to request.");
            // When no ad is ready, a fetch starts and the activity finishes at once, so this
            // launch shows nothing and onAdDismiss does not open FourDActivity.
            splashAd.loadAd();
            finish();
        }
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        Log.d("ad-request", "splash onAdLoaded: success! :" + openAdID);
    }

    @Override
    public void onAdLoadTimeout() {
        Log.d("ad-request", "splash onAdLoadTimeout! :" + openAdID);
    }

    @Override
    public void onNoAdError(AdError adError) {
        Log.d("ad-request", "splash onNoAdError! :" + openAdID);
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {

    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {

    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        // Coming from the start screen, this opens FourDActivity in a cleared task, so neither the
        // splash nor this screen stays behind it. Otherwise it just closes.
        if (fromStartActivity) {
            startActivity(new Intent(this, FourDActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            finish();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Both flags are cleared each time the screen is paused.
        inForeBackground = false;
        needJump = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listeners stops the ad object from calling back into this destroyed
        // activity.
        if (splashAd != null){
            splashAd.setAdListener(null);
            splashAd.setAdDownloadListener(null);
            splashAd.setAdSourceStatusListener(null);
        }
    }
}
