/*
 * A lazily created singleton that sends events through the App Events logger held in the static
 * logger field. Every method returns without logging while logger is null, so logger must be
 * assigned before events are recorded. Exceptions thrown by the logging calls are caught.
 */
package app.wallpaper.tracker;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

public class FacebookTracker {
  public static FacebookTracker instance;
  
  public static FacebookTracker getInstance() {
    if (instance == null) {
      synchronized (FacebookTracker.class) {
        if (instance == null) {
          instance = new FacebookTracker();
        }
      }
    }
    return instance;
  }

  public void logContentView(String source) {
    if (logger == null) {
      return;
    }
    try {
      Bundle params = new Bundle();
      // A content view is always logged with a value of 1.00 USD and a fixed type and id; only the
      // content string varies.
      params.putString("fb_content_type", "product");
      params.putString("fb_content", source);
      params.putString("fb_content_id", "a");
      params.putString("fb_currency", "USD");
      logger.logEvent("fb_mobile_content_view", 1.00, params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void logAchievement(String description) {
    if (logger == null) {
      return;
    }
    try {
      Bundle params = new Bundle();
      params.putString("fb_description", description);
      logger.logEvent("fb_mobile_achievement_unlocked", params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public static AppEventsLogger logger;

  public void logEvent(String event) {
    if (logger == null) {
      return;
    }
    try {
      logger.logEvent(event);
    } catch (Exception e) {
    }
    Log.d("FacebookTracker", "track " + event);
  }
}
