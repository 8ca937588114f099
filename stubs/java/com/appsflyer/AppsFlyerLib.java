/*
 * Trimmed AppsFlyer entry point that keeps its inputs in public fields and logs them. Unlike the
 * real SDK, trackEvent only appends the name to trackedEvents, and startTracking only sets a flag;
 * nothing is sent to AppsFlyer.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK entry point: records and logs what it is given, sends nothing.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer_standin";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<String>());
    public String devKey;
    public AppsFlyerConversionListener listener;
    public String channel;
    public String customerUserId;
    public boolean tracking;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        Log.d(TAG, "init devKey=" + devKey);
    }

    /**
     * 渠道：应用 meta-data "CHANNEL" 的字符串值，没有则 null
     */
    public String c(Context context) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            value = meta == null ? null : meta.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "channel: " + e);
        }
        Log.d(TAG, "channel read=" + value);
        return value;
    }

    public void b(String channel) {
        this.channel = channel;
        Log.d(TAG, "channel=" + channel);
    }

    public void a(String customerUserId) {
        this.customerUserId = customerUserId;
        Log.d(TAG, "customerUserId=" + customerUserId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(eventName);
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void startTracking(Application application) {
        tracking = true;
        Log.d(TAG, "startTracking");
    }
}
