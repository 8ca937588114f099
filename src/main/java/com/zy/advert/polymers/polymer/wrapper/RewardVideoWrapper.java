/*
 * Runs rewarded video ads over the model list from AdListManager. prepareAd resets state, checks
 * control and readiness, and stores the config only when a model is ready. showReadyAd shows the
 * next ready, fully keyed model, or fires the rewards listener's close when none is left. Listener
 * callbacks report to AdReporter, grant the reward on completion, request reloads, and move on
 * after a failed show. isShowing blocks loads while a video is on screen, and isForeground blocks
 * shows while paused.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;
import android.text.TextUtils;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.listener.OnRewardsVideoListener;
import com.zy.advert.basics.models.AdRewardVideoModels;
import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.polymers.polymer.report.AdReporter;

import java.util.ArrayList;

/**
 * 激励视频广告控制类
 */
class RewardVideoWrapper {

    /**
     * Prefix for wrapper-level log lines; logTag prefixes per-platform callback lines.
     */
    private final String rewardLogTag = "zy_video ";

    private final String logTag = "zy_";

    /**
     * Position of the last model visited by showReadyAd; -1 means none yet, and prepareAd resets
     * it.
     */
    private int index = -1;

    /**
     * Model whose showAd was last called; lifecycle calls go to it, and destroy clears it.
     */
    private AdRewardVideoModels currentModel;

    /**
     * Stored only on a successful prepare; read for the control check, the reward callback and the
     * close callback.
     */
    private ADOnlineConfig config;

    /**
     * True from onAdShow until a close or a click on the matched platform; while true, loadAd
     * returns without loading.
     */
    private boolean isShowing;

    /**
     * False after pause or destroy; while false, showReadyAd returns at once.
     */
    private boolean isForeground;

    /**
     * Returns true only when a model is ready. A null input, an empty list or a controlled
     * placement returns false without loading; no ready model starts a "start" load and returns
     * false.
     */
    boolean prepareAd(final Activity act, final ADOnlineConfig adConfig) {
        isShowing = false;
        index = -1;
        isForeground = true;
        if (act == null || adConfig == null) {
            LogUtils.d(rewardLogTag + "activity or adConfig is null");
            return false;
        }
        ArrayList<AdRewardVideoModels> list = AdListManager.getRewardVideos();
        if (list.size() <= 0) {
            LogUtils.d(rewardLogTag + "no ad");
            MissingAdReporter.getInstance().report("rewarded_video");
            return false;
        }

        if (AdControlChecker.getInstance().isControlled(act.getApplication(), adConfig, "rewarded_video")) {
            LogUtils.d(rewardLogTag + "control");
            return false;
        }

        for (AdRewardVideoModels model : list) {
            model.setConfig(adConfig);
        }

        // platformName is captured only for the debug log of the ready model.
        boolean ready = false;
        String platformName = "";
        // The loop breaks at the first ready model, so only models up to it get a lazily attached
        // listener.
        for (AdRewardVideoModels model : list) {
            if (model.getAdListener() == null) {
                model.setAdListener(createAdListener());
            }
            if (model.isReady()) {
                ready = true;
                platformName = model.getPlatformName();
                break;
            }
        }
        if (ready) {
            // The config is stored only on this path, so the "start" load below runs its control
            // check against whatever config an earlier call or destroy left.
            this.config = adConfig;
            if (LogUtils.isOpenDebug()){
                LogUtils.d(rewardLogTag + platformName + " is ready");
            }
            return true;
        } else {
            LogUtils.d(rewardLogTag + "no ad ready");
            // Nothing is ready, so a load tagged "start" is requested and false tells the caller
            // not to show.
            loadAd("start");
            return false;
        }
    }


    /**
     * 加载广告资源
     */
    void loadAd(String key) {
        // Loads requested while a video is on screen are dropped.
        if (isShowing) {
            LogUtils.d(rewardLogTag + "showIng ad");
            return;
        }
        if (AdControlChecker.getInstance().isControlled(config, "rewarded_video")) {
            LogUtils.d(rewardLogTag + "close load");
            return;
        }

        Activity activity = BaseAgent.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(rewardLogTag + "activity is null");
            return;
        }
        // Each load gets a fresh listener, and key names the triggering event.
        AdListManager.showRewardVideo(activity, createAdListener(), key);
    }

    /**
     * 展示下一个已准备好的广告，没有则通知关闭
     */
    void showReadyAd() {
        Activity act = BaseAgent.getCurrentActivity();
        if (!isForeground || act == null) {
            LogUtils.d(rewardLogTag + "activity is null,isForeground:" + isForeground);
            return;
        }
        ArrayList<AdRewardVideoModels> list = AdListManager.getRewardVideos();
        int size = list.size();
        if (size <= 0) {
            LogUtils.d(rewardLogTag + "no ad!");
            return;
        }
        // Resumes one past the last visited model. Example: index 0 after model 0's show failed,
        // three models, model 1 not ready, model 2 ready: index ends at 2 and model 2 is shown. If
        // model 2 were not ready either, the loop would end and the close callback would fire.
        if (index < size) {
            for (int i = (index + 1); i < size; i++) {
                // index advances for every visited model, so skipped models are not retried before
                // prepareAd.
                ++index;
                AdRewardVideoModels model = list.get(i);
                if (model.isReady()) {
                    String appKey = model.getAppKey();
                    String subKey = model.getSubKey();
                    String platformName = model.getPlatformName();

                    // A ready model missing either key is skipped.
                    if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(subKey)) {
                        continue;
                    }
                    currentModel = model;
                    LogUtils.d(logTag + platformName + " ready show, appKey:" + appKey + " subKey:" + subKey);
                    // showAd is run on the UI thread; the posted task rereads currentModel and
                    // checks null in case destroy ran first.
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

        // No platform is known here, so the empty name only appears in the log if the listener is
        // missing.
        notifyClose("");
    }

    /**
     * Builds a listener that reports each stage under rewarded_video and feeds back into loadAd,
     * showReadyAd and the reward and close callbacks.
     */
    private OnAdListener createAdListener() {
        return new OnAdListener() {

            @Override
            public void onAdStartLoad(String platformName, String appKey, String subKey, String media, String page) {
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "rewarded_video"
                        , "load"
                        , appKey, subKey
                        , page
                        , platformName, media);
            }

            @Override
            public void onAdLoad(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " video onAdLoad");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "rewarded_video"
                        , "fetch"
                        , appKey, subKey
                        , page
                        , platformName, media);
                //加载成功后，再次调用加载
                loadAd("success");
            }

            @Override
            public void onAdLoadFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " video onAdLoadFail,code:" + errorCode + " msg:" + errorMsg);
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "rewarded_video"
                        , "fail"
                        , appKey, subKey
                        , page
                        , platformName, media);
                // A failed load asks for another load tagged "fail".
                loadAd("fail");
            }

            @Override
            public void onAdShow(String platformName, String appKey, String subKey, String media, String page) {
                // Set first, so loads requested during playback are dropped.
                isShowing = true;
                AppUtils.showToast(platformName + " onAdShow");
                LogUtils.d(logTag + platformName + " video onAdShow");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "rewarded_video"
                        , "show"
                        , appKey, subKey
                        , page
                        , platformName, media);
            }

            @Override
            public void onAdShowFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " video onAdShowFail,code:" + errorCode + " msg:" + errorMsg);
                // Falls through to the next model. Unlike the close path, isShowing is left as it
                // is here.
                showReadyAd();
            }

            @Override
            public void onAdClicked(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " video onAdClicked");
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "rewarded_video"
                        , "click"
                        , appKey, subKey
                        , page
                        , platformName, media);
                if ("vungle".equals(platformName)) {
                    // A click on the platform matched here is treated as a close: the flag is
                    // cleared and a reload is started, though no close callback fires.
                    isShowing = false;
                    loadAd("close");
                }
            }

            @Override
            public void onAdClosed(String platformName, String appKey, String subKey, String media, String page) {
                // Cleared before the reload at the end of this method so that loadAd is not
                // blocked.
                isShowing = false;
                LogUtils.d(logTag + platformName + " video onAdClosed");
                // The caller's close callback runs before the close report and before the reload.
                notifyClose(platformName);
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "rewarded_video"
                        , "close"
                        , appKey, subKey
                        , page
                        , platformName, media);
                loadAd("close");
            }

            @Override
            public void onAdCompleted(String platformName, String appKey, String subKey, String media, String page) {
                LogUtils.d(logTag + platformName + " video onAdCompleted");
                // The reward is granted through the config's rewards listener before the complete
                // report is sent; if destroy cleared the config, only the report is sent.
                if (config != null) {
                    final OnRewardsVideoListener callback = config.getRewardsVideoListener();
                    if (callback != null) {
                        LogUtils.d(logTag + platformName + " video rewards to user");
                        callback.onRewards();
                    } else {
                        LogUtils.d(logTag + platformName + " OnRewardsVideoListener is null");
                    }
                }
                AdReporter.getInstance().report(
                        BaseAgent.getApplication()
                        , "rewarded_video"
                        , "complete"
                        , appKey, subKey
                        , page
                        , platformName, media);
            }

            @Override
            public void onAdError(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " video onAdError,code:" + errorCode + " msg:" + errorMsg);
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
     * 通知激励广告关闭
     */
    private void notifyClose(String platform) {
        // Returns silently when no config has been stored, for example before a successful prepare
        // or after destroy.
        if (this.config == null) {
            return;
        }
        final OnRewardsVideoListener callback = this.config.getRewardsVideoListener();
        if (callback != null) {
            callback.onClose();
        } else {
            LogUtils.d(logTag + platform + " onCloseVideo fail,OnRewardsVideoListener is null");
        }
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
     * Forwards destroy and drops the model and config; after this, neither the reward nor the
     * close callback can be reached until prepareAd succeeds again.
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
