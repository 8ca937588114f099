/*
 * Controls interstitial ads over the model list from AdListManager. prepareAd resets the cursor
 * and the showing and foreground flags, then checks readiness. showReadyAd shows the first ready,
 * fully keyed model after the cursor. Listener callbacks report to AdReporter and request reloads.
 * isShowing, set while an ad is on screen, makes loadAd drop requests until a close, a show
 * failure or a click on the matched platform clears it. When showReadyAd runs out of models it
 * simply returns, with no close callback.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;
import android.text.TextUtils;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.models.ADInterstitialModels;
import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.polymers.polymer.report.AdReporter;

import java.util.ArrayList;

/**
 * 插屏广告控制类
 */
class InterstitialWrapper {

    /**
     * Prefix for wrapper-level log lines; logTag prefixes per-platform callback lines.
     */
    private final String interstitialLogTag = "zy_interstitial ";
    private final String logTag = "zy_";
    /**
     * Position of the last model visited by showReadyAd; -1 means none yet, and prepareAd resets
     * it.
     */
    private int index = -1;

    /**
     * Model whose showAd was last called; lifecycle calls go to it, and destroy clears it.
     */
    private ADInterstitialModels currentModel;

    /**
     * Stored by prepareAd and read by loadAd's control check; destroy sets it to null.
     */
    private ADOnlineConfig config;
    /**
     * True from onAdShow until a close, a show failure or a click on the matched platform; while
     * true, loadAd returns without loading.
     */
    private boolean isShowing;

    /**
     * False after pause or destroy; while false, showReadyAd does nothing.
     */
    private boolean isForeground;


    /**
     * Returns true only when some interstitial model is ready. Otherwise it starts a "start" load
     * and returns false. adConfig is stored for loadAd's control check and passed to the models.
     */
    boolean prepareAd(final Activity act, final ADOnlineConfig adConfig) {
        // All three fields are reset before validation, so a new prepare clears a showing flag
        // left from an earlier ad that never reported a close.
        isShowing = false;
        index = -1;
        isForeground = true;
        if (adConfig == null || act == null) {
            LogUtils.d(interstitialLogTag + " config is null or activity is null");
            return false;
        }
        this.config = adConfig;
        ArrayList<ADInterstitialModels> list = AdListManager.getInterstitials();
        if (list == null || list.size() <= 0) {
            LogUtils.d(interstitialLogTag + "no inter ad!");
            MissingAdReporter.getInstance().report("interstitial");
            return false;
        }
        // A controlled placement returns false without configuring models or starting a load.
        if (AdControlChecker.getInstance().isControlled(act.getApplication(), adConfig, "interstitial")) {
            LogUtils.d(interstitialLogTag + "control");
            return false;
        }
        for (ADInterstitialModels model : list) {
            model.setConfig(adConfig);
        }
        boolean hasAd = false;
        // The loop stops at the first ready model, so only models up to that one get a lazily
        // attached listener; showReadyAd attaches one again if the shown model still lacks it.
        for (ADInterstitialModels model : list) {
            if (model.getAdListener() == null) {
                model.setAdListener(createAdListener());
            }
            if (model.isReady()) {
                LogUtils.d(logTag + model.getPlatformName() + " has ad true");
                hasAd = true;
                break;
            }
        }
        if (hasAd) {
            return true;
        } else {
            LogUtils.d(interstitialLogTag + "has ad false");
            loadAd("start");
        }
        return false;
    }


    /**
     * Shows the next ready model after index that has both keys. Example: index -1, models A
     * (ready, empty sub key) and B (ready): A is skipped, index becomes 1 and B is shown. When
     * nothing qualifies, the method returns silently.
     */
    void showReadyAd() {
        final Activity act = BaseAgent.getCurrentActivity();
        if (!isForeground || act == null) {
            LogUtils.d(interstitialLogTag + "activity is null,isForeground:" + isForeground);
            return;
        }
        ArrayList<ADInterstitialModels> list = AdListManager.getInterstitials();
        int size = list.size();
        if (size <= 0) {
            return;
        }
        // The loop starts one past the last visited model, so a call from onAdShowFail continues
        // where the failed show left off.
        if (index < size) {
            for (int i = (index + 1); i < size; i++) {
                // index counts every visited model, including skipped ones, so they are not
                // retried before the next prepareAd.
                ++index;
                final ADInterstitialModels model = list.get(i);
                if (model.isReady()) {
                    String appKey = model.getAppKey();
                    String subKey = model.getSubKey();
                    String platformName = model.getPlatformName();
                    if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(subKey)) {
                        continue;
                    }
                    currentModel = model;

                    LogUtils.d(logTag + platformName + " start inters appKey:" + appKey + " subKey:" + subKey);
                    // Covers models that prepareAd's early break left without a listener.
                    if (currentModel.getAdListener() == null) {
                        currentModel.setAdListener(createAdListener());
                    }

                    // showAd is run on the UI thread; the posted task rereads currentModel and
                    // checks null in case destroy cleared it first.
                    if (!AppUtils.isMainThread()) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currentModel != null) {
                                    currentModel.showAd();
                                }
                            }
                        });
                    } else {
                        currentModel.showAd();
                    }
                    return;
                }
            }
        }

    }


    /**
     * Starts a load tagged with the triggering event. It is blocked while an ad is showing, when
     * the stored config is controlled, or when there is no current activity; the checks run in
     * that order.
     */
    void loadAd(String key) {
        if (isShowing) {
            LogUtils.d(interstitialLogTag + "showAdIng");
            return;
        }
        if (AdControlChecker.getInstance().isControlled(config, "interstitial")) {
            LogUtils.d(interstitialLogTag + "close load");
            return;
        }
        final Activity act = BaseAgent.getCurrentActivity();
        if (act == null) {
            LogUtils.d(interstitialLogTag + "load interstitial ad is fail ,activity is null");
            return;
        }
        // Each load gets a fresh listener, and all listeners share this wrapper's flags.
        AdListManager.showInterstitial(act, createAdListener(), key);
    }


    /**
     * Builds a listener that reports each stage under the interstitial placement and drives
     * reloads and fallback shows through this wrapper's methods.
     */
    private OnAdListener createAdListener() {
        return new OnAdListener() {

            @Override
            public void onAdStartLoad(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " start load");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "interstitial"
                        , "load"
                        , appKey, subKey
                        , page
                        , platformName, media);
            }

            @Override
            public void onAdLoad(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " inters onAdLoad");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "interstitial"
                        , "fetch"
                        , appKey, subKey
                        , page
                        , platformName, media);
                // A successful load asks for another load; this is dropped if an ad is showing at
                // that moment.
                loadAd("success");
            }

            @Override
            public void onAdLoadFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " inters onAdLoadFail，code：" + errorCode + " msg：" + errorMsg);
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "interstitial"
                        , "fail"
                        , appKey, subKey
                        , page
                        , platformName, media);
                // A failed load asks for another load tagged "fail".
                loadAd("fail");
            }

            @Override
            public void onAdShow(String platformName, String appKey, String subKey, String media, String page) {
                // Set first, so loads requested while the ad is on screen are dropped.
                isShowing = true;
                LogUtils.d(logTag + platformName + " inters onAdShow");
                AppUtils.showToast(platformName + " show");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "interstitial"
                        , "show"
                        , appKey, subKey
                        , page
                        , platformName, media);
            }

            @Override
            public void onAdShowFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                // Cleared before trying the next model, so a later load is not blocked by the
                // failed show.
                isShowing = false;
                LogUtils.d(logTag + platformName + "inters onAdShowFail，code：" + errorCode + " msg：" + errorMsg);
                // Falls through to the next ready model from the current index.
                showReadyAd();
            }

            @Override
            public void onAdClicked(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " inters onAdClicked");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "interstitial"
                        , "click"
                        , appKey, subKey
                        , page
                        , platformName, media);
                //vungle 点击后按关闭处理，重新加载
                if ("vungle".equals(platformName)) {
                    // The flag is cleared first, otherwise the reload below would be dropped by
                    // loadAd.
                    isShowing = false;
                    loadAd("close");
                }
            }

            @Override
            public void onAdClosed(String platformName, String appKey, String subKey, String media, String page) {
                // Cleared before the reload below so that loadAd is not blocked.
                isShowing = false;
                LogUtils.d(logTag + platformName + " inters onAdClosed");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "interstitial"
                        , "close"
                        , appKey, subKey
                        , page
                        , platformName, media);
                // Reloads after every close so a model is ready for the next prepare.
                loadAd("close");
            }

            @Override
            public void onAdCompleted(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " inters onAdCompleted");
            }

            @Override
            public void onAdError(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " inters onAdError,code：" + errorCode + " msg：" + errorMsg);
                // Only the "outTime" message triggers a reload; other errors are only logged.
                if ("outTime".equals(errorMsg)) {
                    loadAd("outTime");
                }
            }

            @Override
            public void onAdShouldLaunch(String platformName, String appKey, String subKey, String media, String page) {

            }

            @Override
            public void onTick(String platformName, String appKey, String subKey, long millisUntilFinished, String media, String page) {

            }


        };
    }

    /**
     * Restores foreground so showReadyAd works again, and forwards resume to the shown model.
     */
    void resume() {
        this.isForeground = true;
        if (currentModel != null) {
            currentModel.onResume();
        }
    }

    /**
     * Blocks showReadyAd while paused and forwards pause to the shown model.
     */
    void pause() {
        this.isForeground = false;
        if (currentModel != null) {
            currentModel.onPause();
        }
    }

    /**
     * Forwards destroy and drops the model and config; a later loadAd passes a null config to the
     * control check.
     */
    void destroy() {
        this.isForeground = false;
        if (currentModel != null) {
            currentModel.onDestroy();
            currentModel = null;
        }
        if (this.config != null) {
            this.config = null;
        }
    }
}
