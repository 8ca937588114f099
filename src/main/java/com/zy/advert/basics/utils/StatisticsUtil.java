/*
 * Sends a single ad event to two trackers: UmEventTracker, but only when AppUtils.checkHasUm found
 * one of its classes, and AppsFlyerUtils, which applies its own enabled and field checks.
 */
package com.zy.advert.basics.utils;

import android.content.Context;

import com.zy.utils.um.UmEventTracker;

public class StatisticsUtil {

    /**
     * 通过友盟统计事件
     */
    private static void trackUmEvent(Context context, String category, String action, String label, String value) {
        // trackEvent maps platform, adType, eventType and label onto category, action, label and
        // value here.
        if (AppUtils.checkHasUm()) {
            UmEventTracker.getInstance().trackEvent(context, category, action, label, value);
        }
    }

    /**
     * 通过友盟统计
     */
    public static void trackByUm(Context context,String eventId){
        if (AppUtils.checkHasUm()) {
            UmEventTracker.getInstance().trackEvent(context,eventId);
        }
    }

    /**
     * 统计事件
     * @param adType 广告类型
     * @param eventType 事件类型，如 show、click
     */
    public static void trackEvent(Context context, String platform, String adType, String eventType, String label) {

        //友盟统计
        trackUmEvent(context, platform, adType, eventType, label);
        //AppsFlyer 统计
        AppsFlyerUtils.trackAdEvent(context, platform, adType, eventType);
    }
}
