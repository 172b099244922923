// Stand-in for com.facebook.FacebookSdk (Facebook SDK): set-up calls are accepted and do nothing;
// the events go to the AppEventsLogger stand-in.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
