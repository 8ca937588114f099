/*
 * Validates the raw config JSON and, on success, makes it the current state of AdListManager. It
 * caches copies that came from the network, sets the EU flag, and may show the GDPR dialog. It
 * then starts control loading and POSTs the ad-list request, whose answer comes back to
 * onComplete. onComplete passes the interstitial, rewarded, fullscreen and banner lists to
 * AdDispatcher, while splash ads come from the config itself. initSuccess fires right after the
 * requests are issued, so the ad lists can still be empty when the host hears of success. Each
 * failure goes through notifyFail.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.configs.adconfigbean.ZyAdListBean;
import com.zy.advert.basics.configs.adconfigbean.ZyAdListDataBean;
import com.zy.advert.basics.configs.adconfigbean.ZyConfigBean;
import com.zy.advert.basics.configs.adconfigbean.ZyConfigIpBean;
import com.zy.advert.basics.utils.Cache;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.polymers.polymer.callback.InitCallBack;
import com.zy.advert.polymers.polymer.gdpr.GdprManager;
import com.zy.advert.polymers.polymer.util.http.AdRequestHelper;

/**
 * 配置处理：解析并保存配置，拉取控制策略和广告列表，分发开屏广告
 */
class ConfigHandler implements AdRequestHelper.RequestCallback {

    private static final ConfigHandler instance = new ConfigHandler();

    static ConfigHandler getInstance() {
        return instance;
    }

    /**
     * Only JSON from the network is written to Cache, so replaying a cached copy does not store it
     * again.
     */
    void handleConfig(String json, boolean fromNetwork, InitCallBack initCallBack) {
        if (TextUtils.isEmpty(json)) {
            notifyFail(initCallBack, "config is empty");
            return;
        }
        ZyConfigBean configBean;
        try {
            configBean = new Gson().fromJson(json, ZyConfigBean.class);
        } catch (Exception e) {
            notifyFail(initCallBack, "config parse fail:" + e.getMessage());
            return;
        }
        // Missing data or a code other than RESPOND_OK_CODE counts as failure. Since this returns
        // before clearAll, a bad config leaves the previous lists intact.
        if (configBean == null || configBean.getData() == null
                || !Constant.RESPOND_OK_CODE.equals(configBean.getCode())) {
            notifyFail(initCallBack, "config code error");
            return;
        }
        // Clearing before setConfig makes a second valid config replace the lists instead of
        // adding duplicates.
        AdListManager.clearAll();
        AdListManager.setConfig(configBean);
        if (fromNetwork) {
            Cache.getInstance(BaseAgent.getApplication()).put(Constant.CONFIG_KEY, json);
        }
        Constant.configInitState = true;
        final ZyConfigIpBean ipBean = configBean.getData().getAd_ip();
        // The eu field counts as true for "1" or "true" in any case; a missing ad_ip means false.
        Constant.isEuropeanUnion = ipBean != null && ("1".equals(ipBean.getEu()) || "true".equalsIgnoreCase(ipBean.getEu()));
        final Activity activity = BaseAgent.getCurrentActivity();
        // The GDPR dialog is only shown when an activity is current.
        if (Constant.isEuropeanUnion && activity != null) {
            GdprManager.getInstance().show(activity);
        }
        ControlLoader.getInstance().requestControl();
        // The ad-list request reuses the control parameters (appkey and channel) with a null tag,
        // and its answer arrives at this object's onComplete or onFault.
        AdRequestHelper.request(Constant.AD_LIST_URL, RequestParamsBuilder.getInstance().buildControlParams(),
                AdRequestHelper.RequestMethod.POST, null, this);
        AdListManager.addSplashAds(configBean.getData());
        if (initCallBack != null) {
            initCallBack.initSuccess();
        }
    }

    /**
     * Every failure path clears configInitState and passes the reason to the callback, if there is
     * one.
     */
    private void notifyFail(InitCallBack initCallBack, String reason) {
        LogUtils.d("zy_config " + reason);
        Constant.configInitState = false;
        if (initCallBack != null) {
            initCallBack.initFail(reason);
        }
    }

    /**
     * 广告列表请求结果
     */
    @Override
    public void onComplete(String result, Object tag) {
        // Parse and dispatch errors are caught together; a failure in a later dispatch leaves
        // earlier types already added.
        try {
            ZyAdListBean listBean = new Gson().fromJson(result, ZyAdListBean.class);
            if (listBean == null || listBean.getData() == null || !Constant.RESPOND_OK_CODE.equals(listBean.getCode())) {
                LogUtils.d("zy_adList code error");
                return;
            }
            ZyAdListDataBean data = listBean.getData();
            AdDispatcher.getInstance().dispatch(data.getInterstitial(), "interstitial");
            AdDispatcher.getInstance().dispatch(data.getRewarded_video(), "rewarded_video");
            AdDispatcher.getInstance().dispatch(data.getFullscreen_video(), "fullscreen_video");
            AdDispatcher.getInstance().dispatch(data.getBanner(), "banner");
        } catch (Exception e) {
            LogUtils.e("zy_adList parse fail:" + e.getMessage());
        }
    }

    @Override
    public void onFault(Object error) {
        // The failure is only logged; nothing here retries.
        LogUtils.d("zy_adList onFault " + error);
    }
}
