/*
 * Builds fresh parameter maps for server requests. buildConfigParams gathers app and device facts
 * from AppUtils plus the SDK version. buildControlParams carries only appkey and channel, and
 * ConfigHandler also uses it for the ad-list request. Both read the appKey from Constant, so they
 * depend on AdManager.init having stored it.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.content.Context;

import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.Constant;

import java.util.HashMap;

/**
 * 请求参数构建：配置请求带上应用和设备信息，控制、广告列表请求带 appKey 和渠道号
 */
class RequestParamsBuilder {

    private static final RequestParamsBuilder instance = new RequestParamsBuilder();

    static RequestParamsBuilder getInstance() {
        return instance;
    }

    HashMap<String, Object> buildConfigParams(Context context, String channel) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appkey", getAppKey());
        params.put("channel", channel);
        params.put("package", AppUtils.getPackageName(context));
        params.put("version_name", AppUtils.getVersionName(context));
        // Values have mixed types; the version code goes in as returned, for example the int 10011
        // in the test build.
        params.put("version_code", AppUtils.getVersionCode(context));
        params.put("sdk_version", Constant.SDK_VERSION);
        params.put("language", AppUtils.getLanguage(context));
        params.put("model", AppUtils.getModel());
        params.put("android_id", AppUtils.getAndroidId(context));
        params.put("user_agent", AppUtils.getUserAgent(context));
        params.put("pcode", AppUtils.getPCode(context));
        return params;
    }

    HashMap<String, Object> buildControlParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appkey", getAppKey());
        // No context is passed here, while the config params get their channel from the caller.
        params.put("channel", AppUtils.getChannel(null));
        return params;
    }

    String getAppKey() {
        return Constant.appKey;
    }
}
