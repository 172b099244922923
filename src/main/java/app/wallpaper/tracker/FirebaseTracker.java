/*
 * A singleton wrapper around Firebase Analytics. appContext must be set before logEvent is called,
 * or it throws IllegalStateException.
 */
package app.wallpaper.tracker;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {
  public static FirebaseTracker instance;
  public static Context appContext;

  public static FirebaseTracker getInstance() {
    if (instance == null) {
      synchronized (FirebaseTracker.class) {
        if (instance == null) {
          instance = new FirebaseTracker();
        }
      }
    }
    return instance;
  }

  public void logEvent(String event) {
    if (appContext != null) {
      // The name is cut to 40 characters, then all whitespace is stripped and it is lowercased.
      // For example, "Popup Close" becomes "popupclose".
      if (event.length() > 40) {
        event = event.substring(0, 40);
      }

      event = event.replaceAll("\\s*", "");
      FirebaseAnalytics.getInstance(appContext).logEvent(event.toLowerCase(), null);
    } else {
      throw new IllegalStateException("FirebaseTracker should be initialzed first.");
    }
  }
}
