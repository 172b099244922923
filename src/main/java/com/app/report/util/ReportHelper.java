package com.app.report.util;

import android.util.Log;

import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;

/**
 * String building, log lines and two-name analytics events shared by the screens.
 */
public final class ReportHelper {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Logs the message followed by the value (an ad placement id, a counter) under the tag.
     */
    public static void logWithValue(CharSequence message, Object value, String tag) {
        Log.d(tag, message + String.valueOf(value));
    }

    /**
     * Logs one event to Firebase under the first name and to Facebook under the second.
     */
    public static void reportEvent(String firebaseName, String facebookName) {
        FirebaseTracker.getInstance().logEvent(firebaseName);
        FacebookTracker.getInstance().logEvent(facebookName);
    }

    public static String appendSuffix(String text, Object suffix) {
        return text + suffix;
    }

    /**
     * Appends the separator, the name and the extension to the directory, for example
     * "dir/12" + "/" + "bg" + ".png".
     */
    public static String joinPath(StringBuilder dir, String separator, String name, String extension) {
        return dir.append(separator).append(name).append(extension).toString();
    }
}
