// Stand-in for com.anythink.core.api.ATSDK (AnyThink/TopOn ads SDK): the SDK cannot be had here.
// Set-up calls are accepted and do nothing; each ad stand-in fills its requests itself.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    public static void setNetworkLogDebug(boolean debug) {
    }

    /**
     * Gives fixed text here, where the SDK gives its own version name.
     */
    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void integrationChecking(Context context) {
    }

    public static void setChannel(String channel) {
    }

    public static void init(Context context, String appId, String appKey) {
    }
}
