/*
 * Sends one ad event to the tracking URL as a POST form without waiting for the answer; results
 * reach only debug logging, through onComplete and onFault on the main thread. A "show" event also
 * stamps the show time that AdControlChecker's ad_gap rule reads. Every event is also passed to
 * StatisticsUtil.trackEvent.
 */
package com.zy.advert.polymers.polymer.report;

import android.app.Application;

import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.basics.utils.StatisticsUtil;
import com.zy.advert.polymers.polymer.util.http.AdRequestHelper;
import com.zy.advert.polymers.polymer.wrapper.AdControlChecker;

import java.util.HashMap;

/**
 * 广告事件上报：发送到统计地址，并交给友盟和 AppsFlyer 统计
 */
public class AdReporter implements AdRequestHelper.RequestCallback {

    private static final AdReporter instance = new AdReporter();

    public static AdReporter getInstance() {
        return instance;
    }

    public void report(Application application, String adType, String event, String appKey, String subKey,
                       String page, String platform, String media) {
        HashMap<String, Object> params = new HashMap<>();
        // appkey is the SDK's own key from Constant, while ad_appkey is the platform key passed
        // in; null values are dropped by AdRequestHelper.encode, so missing fields are left out of
        // the form.
        params.put("appkey", Constant.appKey);
        params.put("channel", AppUtils.getChannel(application));
        params.put("adtype", adType);
        params.put("event", event);
        params.put("platform", platform);
        params.put("ad_appkey", appKey);
        params.put("subkey", subKey);
        params.put("page", page);
        params.put("media", media);
        // The event name serves as the request tag, so onComplete logs which event went through.
        AdRequestHelper.request(Constant.TRACK_DATA_URL, params, AdRequestHelper.RequestMethod.POST, event, this);
        if ("show".equals(event) && application != null) {
            AdControlChecker.getInstance().recordShow(application, adType);
        }
        StatisticsUtil.trackEvent(application, platform, adType, event, page);
    }

    @Override
    public void onComplete(String result, Object tag) {
        LogUtils.d("zy_report " + tag + " ok");
    }

    @Override
    public void onFault(Object error) {
        LogUtils.d("zy_report fail:" + error);
    }
}
