/*
 * Forwards ad impression, click and custom events to the AppsFlyer SDK behind a static enabled
 * flag, which init sets true only for a non-empty app key. The expected order is init with the
 * key, then onCreate to start tracking; while the flag is false, trackAdEvent and
 * customAppsFlyEvent drop their events. trackAdEvent normalizes the ad type and routes show or
 * click to helpers that build event names. Each helper sends two events through sendAfEvent: one
 * per platform and type, and one total across all platforms.
 */
package com.zy.advert.basics.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyerUtils {


    private static boolean enabled = false;

    private static AppsFlyerConversionListener createListener() {
        return new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                if (LogUtils.isOpenDebug()) {
                    for (String key : map.keySet()) {
                        LogUtils.d("pq_onInstallConversionDataLoaded key :" + key + " value:" + map.get(key));
                    }
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LogUtils.d("pq_onInstallConversionFailure " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                if (LogUtils.isOpenDebug()) {
                    for (String key : conversionDataMap.keySet()) {
                        LogUtils.d("pq_onInstallConversionDataLoaded key :" + key + " value:" + conversionDataMap.get(key));
                    }
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d("pq_onAttributionFailure " + errorMessage);
            }
        };
    }

    private static void trackShowEvent(Context context, String platform, String adType) {

        // Platform "demo" with adType "inter" gives "af_demo_inter_ad_imp", paired with the total
        // "af_all_all_ad_imp".
        String appsName = "af_" + platform + "_" + adType + "_ad_imp";
        String appsTotalName = "af_all_all_ad_imp";
        sendAfEvent(context, appsName, appsTotalName);
    }

    static void trackAdEvent(Context context, String platform, String adType, String eventType) {
        // Package-private and reached through StatisticsUtil.trackEvent. A null context or
        // disabled tracking returns silently; a missing field is logged and the event is dropped.
        if (context == null || !enabled) return;
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(adType) || TextUtils.isEmpty(eventType)) {
            LogUtils.d("zy_fly platform:" + platform + " adType:" + adType + " eventType:" + eventType);
            return;
        }

        // "interstitial" is shortened to "inter" before names are built; other types pass through
        // unchanged.
        if ("interstitial".equals(adType)) {
            adType = "inter";
        }
        // Event types other than show and click are ignored.
        if ("show".equals(eventType)) {
            trackShowEvent(context, platform, adType);
        } else if ("click".equals(eventType)) {
            trackClickEvent(context, platform, adType);
        }
    }

    private static void trackClickEvent(Context context, String platform, String adType) {
        String appsName = "af_" + platform + "_" + adType + "_ad_click";
        String appsTotalName = "af_all_all_ad_click";
        sendAfEvent(context, appsName, appsTotalName);
    }

    private static void sendAfEvent(Context context, String eventName, String eventTotalName) {
        LogUtils.d("zy_fly:" + eventTotalName);
        LogUtils.d("zy_fly :" + eventName);
        try {
            // Both sends share one try block, so an exception on the first one also skips the
            // total.
            AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
            AppsFlyerLib.getInstance().trackEvent(context, eventTotalName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件
     */
    public static void customAppsFlyEvent(Context context, String eventName) {
        if (context == null || TextUtils.isEmpty(eventName)) return;
        if (!enabled) return;
        try {
            AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Application application, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            enabled = false;
            return;
        }
        try {
            // The flag is set before the SDK calls, so it stays true even if init throws.
            enabled = true;
            AppsFlyerLib.getInstance().init(appKey, createListener(), application.getApplicationContext());
            // After init, the value from c is passed to b, and the Android ID from AppUtils is
            // passed to a.
            String channel = AppsFlyerLib.getInstance().c(application);
            AppsFlyerLib.getInstance().b(channel);
            AppsFlyerLib.getInstance().a(AppUtils.getAndroidId(application));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在 Application 启动时开始 AppsFlyer 统计
     */
    public static void onCreate(Application application) {
        if (application == null) return;
        if (!enabled) return;
        try {
            // Does nothing until init has enabled tracking, so init must run first.
            AppsFlyerLib.getInstance().startTracking(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
