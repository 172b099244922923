/*
 * Subclasses share the context field and two static helpers. One starts the system live wallpaper
 * change screen with the service's component as an extra; the other writes the current time under
 * the "wallpaper" preference key. The managers here call them in that order, right after storing
 * the applied item, and engines listening for that key then reload it.
 */
package com.taldatec.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.wallpaper.WallpaperService;
import android.widget.Toast;

import app.clock.prefs.PrefsHelper;

/**
 * Common base of the wallpaper managers: opens the live wallpaper picker for a service and tells
 * running engines that the applied wallpaper changed.
 */
public class BaseWallpaperManager {

    protected Context mContext;

    public BaseWallpaperManager(Context context) {
        mContext = context;
    }

    /**
     * The lifecycle hooks are empty here; subclasses override the ones they need, as the camera
     * manager does with onDestroy.
     */
    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Opens the live wallpaper picker set to the given service. Any failure, such as no activity
     * for the intent, ends in a toast rather than a crash.
     */
    public static void toSystemWallpaperPreview(Context context, Class<? extends WallpaperService> service) {
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

            // With more than one handler, the stock live picker is named explicitly so the intent
            // goes straight to it.
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA).size() > 1) {
                intent.setClassName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
            }

            // FLAG_ACTIVITY_NEW_TASK lets the picker start from a context that is not an activity,
            // such as a service or the application.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context, service))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (Throwable t) {
            Toast.makeText(context, "Your device doesn't support this feature!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a new time to the "wallpaper" key, so every engine listening to it reloads the
     * applied wallpaper.
     */
    public static void notifyWallpaperChanged(Context context) {
        // A fresh time always differs from the stored one, so preference listeners are called even
        // when the same wallpaper is applied again.
        PrefsHelper.getInstance(context).prefs.edit()
                .putLong("wallpaper", System.currentTimeMillis())
                .apply();
    }
}
