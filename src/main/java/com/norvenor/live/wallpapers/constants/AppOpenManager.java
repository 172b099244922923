/*
 * Tracks the most recently started or resumed activity through activity callbacks and also watches
 * the process lifecycle's ON_START, which fires when the app as a whole comes to the foreground.
 * On that event, if ads are enabled and the tracked activity is neither the start screen nor the
 * open-ad screen, it launches OpenAdActivity from that activity. The constructor registers both
 * observers, so creating one instance is all the wiring needed. The tracked activity is cleared
 * whenever any activity is destroyed.
 */
package com.norvenor.live.wallpapers.constants;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.fourdwallpaper.OpenAdActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.StartActivity;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    public static final String TAG = "AppOpenManager";
    public Activity mostCurrentActivity;
    public final MyApp myApp;
    public long loadTime = 0;

    public boolean isShowingAd = false;

    /**
     * isStartActivity compares against this simple class name.
     */
    public final String startActivityName = StartActivity.class.getSimpleName();
    public Activity currentAcName = null;


    public AppOpenManager(MyApp myApp) {
        this.myApp = myApp;
        this.myApp.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    /**
     * Returns null for a null activity, so callers must check for null before calling equals on
     * the result.
     */
    public String getCurrentActivityName(Activity activity) {
        if (activity == null) {
            return null;
        }
        return activity.getClass().getSimpleName();
    }

    public boolean isStartActivity() {
        // The null check must come first, because a null activity yields a null name and calling
        // equals on it would throw.
        return mostCurrentActivity != null && getCurrentActivityName(mostCurrentActivity).equals(startActivityName);
    }


    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // This clears the reference when any activity is destroyed, not only the tracked one, and
        // it stays null until the next start or resume.
        mostCurrentActivity = null;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        mostCurrentActivity = activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        mostCurrentActivity = activity;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }



    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(TAG, "LifecycleEven onStart");
        // When ads are off, returning to the foreground does nothing.
        if (!GrayStatus.ad_on) return;
        // Skipping the start screen and the open-ad screen keeps the ad from opening over the
        // launch flow or on top of itself.
        if (mostCurrentActivity != null &&
            !getCurrentActivityName(mostCurrentActivity).equals(StartActivity.className) &&
            !getCurrentActivityName(mostCurrentActivity).equals(OpenAdActivity.class.getSimpleName())) {
            startAdActivity();
        }
    }

    public void startAdActivity() {
        if (mostCurrentActivity != null) {
            mostCurrentActivity.startActivity(new Intent(mostCurrentActivity, OpenAdActivity.class));
        }
    }
}
