/*
 * Static logger under one tag. d writes only after setDebug(true), because openDebug starts false,
 * while e always writes. The flag is a plain static shared by every caller.
 */
package com.zy.advert.basics.utils;

import android.util.Log;

/**
 * 日志工具，宿主通过 setDebug 打开，关闭时 d 不输出
 */
public class LogUtils {

    private static final String TAG = "zy_advert";
    private static boolean openDebug;

    public static void setDebug(boolean debug) {
        openDebug = debug;
    }

    public static boolean isOpenDebug() {
        return openDebug;
    }

    public static void d(String msg) {
        if (openDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
