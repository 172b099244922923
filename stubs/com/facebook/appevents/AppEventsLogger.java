// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK): nothing is sent; the names of
// the logged events are kept in order in events, so a run can show them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        events.add(eventName);
    }

    /**
     * The parameters are dropped and nothing is sent, unlike the Facebook SDK, which uploads them
     * with the event.
     */
    public void logEvent(String eventName, Bundle parameters) {
        events.add(eventName);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(eventName);
    }
}
