// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): nothing is
// sent; the names of the logged events are kept in order in events, so a run can show them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * The params are dropped and nothing is uploaded, unlike Firebase Analytics, which sends them
     * with the event.
     */
    public void logEvent(String name, Bundle params) {
        events.add(name);
    }
}
