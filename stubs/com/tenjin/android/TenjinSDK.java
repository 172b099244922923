// Stand-in for com.tenjin.android.TenjinSDK (Tenjin attribution SDK): nothing is sent; each connect
// is kept in events, so a run can show it.
package com.tenjin.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TenjinSDK {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private static final TenjinSDK instance = new TenjinSDK();

    public static TenjinSDK getInstance(Context context, String apiKey) {
        return instance;
    }

    /**
     * Ignored here, while in Tenjin's SDK it limits which device parameters are collected.
     */
    public void optInParams(String[] params) {
    }

    public void connect() {
        events.add("connect");
    }
}
