/*
 * Drives full-screen video ads over the model list that AdListManager supplies. prepareAd resets
 * the cursor and the foreground flag, stores the config, runs the control check, attaches
 * listeners and reports whether any model is ready; when none is, it starts a load. showReadyAd
 * walks the list from the cursor and shows the first ready model that has both keys. When no such
 * model is left, it fires the config's close callback. Listener callbacks report each stage to
 * AdReporter, request more loads after load, fail, close and timeout events, and move on to the
 * next model when a show fails. resume, pause and destroy forward lifecycle calls to the shown
 * model and gate showReadyAd through isForeground.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;
import android.text.TextUtils;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.listener.OnAdCallback;
import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.models.ADInterstitialModels;
import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.polymers.polymer.report.AdReporter;

import java.util.ArrayList;

/**
 * 全屏视频广告控制类
 */
class FullScreenVideoWrapper {

    /**
     * Prefix for wrapper-level log lines; logTag below prefixes per-platform callback lines, which
     * add the platform name after it.
     */
    private final String fullScreenLogTag = "zy_fullScreenVideo ";
    private final String logTag = "zy_ ";

    /**
     * Position of the last model visited by showReadyAd; -1 means none yet. prepareAd resets it so
     * each show pass starts at the head of the list.
     */
    private int index = -1;
    /**
     * Model whose showAd was last called; resume, pause and destroy are forwarded to it, and
     * destroy clears it.
     */
    private ADInterstitialModels currentModel;

    /**
     * False after pause or destroy; while false, showReadyAd returns at once without showing and
     * without firing the close callback.
     */
    private boolean isForeground;

    /**
     * Stored by prepareAd once both inputs are non-null; read by loadAd's control check and by
     * notifyClose to reach the caller's callback.
     */
    private ADOnlineConfig config;


    /**
     * Returns true only when some model is ready. It returns false for null inputs, an empty list,
     * a controlled placement, or no ready model, and only that last case starts a load.
     */
    boolean prepareAd(Activity act, final ADOnlineConfig adConfig) {
        // Reset before the null check, so even a failed prepare leaves the cursor at the list head
        // and the wrapper marked as foreground.
        index = -1;
        isForeground = true;
        if (adConfig == null || act == null) {
            LogUtils.d(fullScreenLogTag + "config or activity is null");
            return false;
        }
        this.config = adConfig;
        ArrayList<ADInterstitialModels> list = AdListManager.getFullScreenInterstitials();
        if (list == null || list.size() <= 0) {
            LogUtils.d(fullScreenLogTag + "no ad");
            // An empty list is reported as a missing ad for this placement before returning.
            MissingAdReporter.getInstance().report("fullscreen_video");
            return false;
        }
        // When the control check holds, the method returns without pushing config to the models
        // and without starting a load.
        if (AdControlChecker.getInstance().isControlled(act.getApplication(), adConfig, "fullscreen_video")) {
            LogUtils.d("zy_inter video control");
            return false;
        }
        // Config goes to every model before any readiness check, so each model sees the same
        // settings.
        for (ADInterstitialModels model : list) {
            model.setConfig(adConfig);
        }
        boolean hasAd = false;
        // Listeners are attached lazily, and the loop stops at the first ready model. Example:
        // with three models where the first is ready, only the first is checked and given a
        // listener, and the others keep whatever listener they had.
        for (ADInterstitialModels model : list) {
            if (model.getAdListener() == null) {
                model.setAdListener(createAdListener());
            }
            if (model.isReady()) {
                hasAd = true;
                break;
            }
        }
        if (hasAd) {
            LogUtils.d(fullScreenLogTag + "ad ready");
            return true;
        } else {
            LogUtils.d(fullScreenLogTag + "no ad ready");
            // Nothing is ready, so a load tagged "start" is requested and false is returned so the
            // caller does not try to show.
            loadAd("start");
            return false;
        }
    }


    /**
     * Shows the next ready model after index and skips models missing an app key or sub key.
     * onAdShowFail also calls it to fall through to the next model. Example: index -1, three
     * models, model 0 not ready and model 1 ready: index ends at 1 and model 1 is shown; a show
     * failure then resumes at model 2.
     */
    void showReadyAd() {
        final Activity act = BaseAgent.getCurrentActivity();
        if (!isForeground || act == null) {
            LogUtils.d(fullScreenLogTag + "activity is null,isForeground:" + isForeground);
            return;
        }
        ArrayList<ADInterstitialModels> list = AdListManager.getFullScreenInterstitials();
        int size = list.size();
        if (size <= 0) {
            LogUtils.d(fullScreenLogTag + "no ad!");
            return;
        }
        // When index has reached size, or the loop finds nothing to show, control falls to
        // notifyClose so the caller still gets its close callback.
        if (index < size) {
            for (int i = (index + 1); i < size; i++) {
                // index advances for every model visited, ready or not, so passed entries are not
                // retried until prepareAd resets it.
                ++index;
                final ADInterstitialModels fullScreenAdModel = list.get(i);
                if (fullScreenAdModel.isReady()) {
                    String appKey = fullScreenAdModel.getAppKey();
                    String subKey = fullScreenAdModel.getSubKey();
                    String platformName = fullScreenAdModel.getPlatformName();
                    // A ready model lacking either key is passed over; index already points past
                    // it.
                    if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(subKey)) {
                        continue;
                    }
                    currentModel = fullScreenAdModel;
                    LogUtils.d(logTag + platformName + " start fullInters appKey:" + appKey + " subKey:" + subKey);
                    //ui 线程执行
                    if (!AppUtils.isMainThread()) {
                        // showAd is run on the UI thread. The posted task rereads currentModel and
                        // checks it for null, because destroy may clear it before the task runs.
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
                    // Only one model is shown per call; the rest of the list stays available for a
                    // later show failure.
                    return;
                }
            }
        }
        //说明全屏视频已经执行完毕，没读有准备好的插屏广告
        notifyClose();
    }


    /**
     * Requests a load for the current activity with a fresh listener; key names the triggering
     * event (start, success, fail, close, outTime) and is passed through unchanged. It stops when
     * there is no current activity or the stored config is controlled.
     */
    void loadAd(String key) {
        final Activity act = BaseAgent.getCurrentActivity();
        if (act == null) {
            LogUtils.d(fullScreenLogTag + "load ad is fail ,activity is null");
            return;
        }
        if (AdControlChecker.getInstance().isControlled(config, "fullscreen_video")) {
            LogUtils.d(fullScreenLogTag + "close load");
            return;
        }
        AdListManager.showFullScreenInterstitial(act, createAdListener(), key);
    }

    /**
     * Builds a listener whose callbacks report each stage to AdReporter under fullscreen_video and
     * feed back into loadAd, showReadyAd and notifyClose. Each call makes a new instance, but all
     * instances share this wrapper's fields.
     */
    private OnAdListener createAdListener() {
        return new OnAdListener() {

            @Override
            public void onAdStartLoad(String platformName, String appKey, String subKey, String media, String page) {
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "fullscreen_video"
                        , "load"
                        , appKey, subKey
                        , page
                        , platformName, media);
            }

            @Override
            public void onAdLoad(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " fullScreenVideo onAdLoad");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "fullscreen_video"
                        , "fetch"
                        , appKey, subKey
                        , page
                        , platformName, media);
                // A successful load immediately asks for another load.
                loadAd("success");
            }

            @Override
            public void onAdLoadFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " fullScreenVideo onAdLoadFail，code：" + errorCode + " msg：" + errorMsg);
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "fullscreen_video"
                        , "fail"
                        , appKey, subKey
                        , page
                        , platformName, media);
                // A failed load also asks for another load, tagged "fail".
                loadAd("fail");
            }

            @Override
            public void onAdShow(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " fullScreenVideo onAdShow");
                // A toast naming the platform is shown on every show event.
                AppUtils.showToast(platformName + " show");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "fullscreen_video"
                        , "show"
                        , appKey, subKey
                        , page
                        , platformName, media);
            }

            @Override
            public void onAdShowFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " fullScreenVideo onAdShowFail，code：" + errorCode + " msg：" + errorMsg);
                // Falls through to the next ready model from the current index; no failure report
                // is sent for a show failure.
                showReadyAd();
            }

            @Override
            public void onAdClicked(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " fullScreenVideo onAdClicked");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "fullscreen_video"
                        , "click"
                        , appKey, subKey
                        , page
                        , platformName, media);
            }

            @Override
            public void onAdClosed(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " fullScreenVideo onAdClosed");
                // The caller's close callback runs before the close report and before the reload
                // for the next show.
                notifyClose();
                //全屏视频关闭，上报
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "fullscreen_video"
                        , "close"
                        , appKey, subKey
                        , page
                        , platformName, media);
                loadAd("close");
            }

            @Override
            public void onAdCompleted(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " fullScreenVideo onAdCompleted");
            }

            @Override
            public void onAdError(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " fullScreenVideo onAdError,code：" + errorCode + " msg：" + errorMsg);
                // Only errors whose message equals "outTime" trigger a reload; any other error is
                // only logged.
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
     * Calls onClose on the config's OnAdCallback. It logs and returns when the config was never
     * stored or destroy cleared it, or when no callback is registered.
     */
    private void notifyClose() {
        if (this.config == null) {
            LogUtils.d("zy_fullscreen callback close fail adOnlineConfig is null");
            return;
        }
        final OnAdCallback callback = this.config.getAdCallback();
        if (callback == null) {
            LogUtils.d("zy_fullscreen callback close fail adCallback is null");
            return;
        }
        callback.onClose();
    }

    /**
     * Marks the wrapper foreground so showReadyAd can show again, and forwards resume to the shown
     * model if there is one.
     */
    void resume() {
        this.isForeground = true;
        if (currentModel != null) {
            LogUtils.d(fullScreenLogTag + "onResume");
            currentModel.onResume();
        }
    }

    /**
     * Clears the foreground flag so showReadyAd does nothing while paused, and forwards pause to
     * the shown model.
     */
    void pause() {
        this.isForeground = false;
        if (currentModel != null) {
            LogUtils.d(fullScreenLogTag + "onPause");
            currentModel.onPause();
        }
    }

    /**
     * Forwards destroy and drops both the model and the config. After this, notifyClose cannot
     * reach the callback until prepareAd stores a config again.
     */
    void destroy() {
        this.isForeground = false;
        if (currentModel != null) {
            LogUtils.d(fullScreenLogTag + "onDestroy");
            currentModel.onDestroy();
            currentModel = null;
        }
        if (this.config != null) {
            this.config = null;
        }
    }
}
