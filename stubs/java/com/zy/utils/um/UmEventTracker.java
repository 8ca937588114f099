package com.zy.utils.um;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's Umeng event wrapper: records and logs each event, sends nothing.
 */
public class UmEventTracker {
    private static final String TAG = "zy_um_standin";
    private static final UmEventTracker INSTANCE = new UmEventTracker();

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static UmEventTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String category, String action, String label, String value) {
        record(category + "/" + action + "/" + label + "/" + value);
    }

    public void trackEvent(Context context, String eventId) {
        record(eventId);
    }

    private void record(String event) {
        events.add(event);
        Log.d(TAG, "event " + event);
    }
}
