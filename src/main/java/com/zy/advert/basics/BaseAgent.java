/*
 * Keeps a weak reference to the last Activity passed to onCreate, so static callers can reach a
 * live Activity or its Application without holding it in memory. It also shares one Handler bound
 * to the main looper.
 */
package com.zy.advert.basics;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class BaseAgent {

    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static WeakReference<Activity> mActivityRef;

    public static Application getApplication() {
        Activity activity = getCurrentActivity();
        if(activity != null) return activity.getApplication();
        return null;
    }

    /**
     * Yields null before any onCreate, after the Activity is collected, or while it is finishing;
     * getApplication then returns null as well.
     */
    public static Activity getCurrentActivity() {
        if (mActivityRef != null) {
            Activity activity = mActivityRef.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Each call replaces the tracked Activity, so only the most recent one is reachable.
     */
    public static void onCreate(Activity activity) {
        if (mActivityRef != null) {
            mActivityRef.clear();
            mActivityRef = null;
        }
        mActivityRef = new WeakReference<Activity>(activity);
    }

}
