/*
 * One static helper, so a screen's event reaches both analytics services with a single call, each
 * under its own name.
 */
package com.app.report.util;

import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;

/**
 * Two-name analytics events shared by the screens.
 */
public final class ReportHelper {

    /**
     * Logs one event to Firebase under the first name and to Facebook under the second.
     */
    public static void reportEvent(String firebaseName, String facebookName) {
        FirebaseTracker.getInstance().logEvent(firebaseName);
        FacebookTracker.getInstance().logEvent(facebookName);
    }
}
