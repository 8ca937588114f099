/*
 * Loads splash models once the host asks for a splash, and shows the first one that finishes
 * loading while the request is open. showSplash records the activity and container weakly, the
 * callback and the requested flag, then loads every known splash. onSplashAdded loads later models
 * only while the request is open. Each load gets a listener from createListener that reports
 * events, shows on load when allowed, and calls closeSplash on close. The global
 * Constant.showIngSplash keeps a second loaded model off screen.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;
import android.view.ViewGroup;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.listener.OnAdCallback;
import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.models.ADSplashModels;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.polymers.polymer.report.AdReporter;

import java.lang.ref.WeakReference;

/**
 * 开屏广告管理：宿主请求开屏后加载开屏模型，展示 5 秒内第一个加载成功的广告，关闭时通知宿主
 */
public class SplashManager {

    private final String logTag = "zy_splash ";
    /**
     * Weak references keep the manager from holding the activity and container alive after the
     * host is done with them.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> containerRef;
    private OnAdCallback callback;
    /**
     * requested is true from showSplash until closeSplash, and it gates both starting new loads
     * and showing loaded models.
     */
    private boolean requested;

    /**
     * 在宿主的容器中展示开屏，callback 在开屏结束时回调一次
     */
    public void showSplash(Activity activity, ViewGroup container, OnAdCallback callback) {
        Constant.startSplashTime = System.currentTimeMillis();
        this.activityRef = new WeakReference<>(activity);
        this.containerRef = new WeakReference<>(container);
        this.callback = callback;
        this.requested = true;
        // This covers only the models known now; models added later arrive through onSplashAdded.
        for (ADSplashModels model : AdListManager.getSplashes()) {
            loadSplash(model);
        }
    }

    void onSplashAdded(ADSplashModels model) {
        if (requested) {
            loadSplash(model);
        }
    }

    private void loadSplash(ADSplashModels model) {
        final Activity activity = activityRef != null ? activityRef.get() : null;
        // Nothing loads once the activity has been collected. A validly loading model keeps its
        // listener, but unlike AdShower, a ready model is loaded again.
        if (activity == null || model.isValidLoading()) {
            return;
        }
        // A fresh listener per load captures this model, so onAdLoad shows exactly the model that
        // loaded.
        model.setAdListener(createListener(model));
        model.loadAd(activity);
    }

    /**
     * 关闭开屏：清空容器并通知宿主
     */
    public void closeSplash() {
        LogUtils.d(logTag + "close");
        // requested is cleared first so any load finishing afterwards is not shown.
        requested = false;
        Constant.showIngSplash = false;
        final ViewGroup container = containerRef != null ? containerRef.get() : null;
        if (container != null) {
            container.removeAllViews();
        }
        // The callback is cleared before it is invoked, so a second closeSplash, for example from
        // another model's onAdClosed, does not call onClose again.
        final OnAdCallback closeCallback = callback;
        callback = null;
        if (closeCallback != null) {
            closeCallback.onClose();
        }
    }

    private OnAdListener createListener(final ADSplashModels model) {
        return new OnAdListener() {
            @Override
            public void onAdStartLoad(String platformName, String appKey, String subKey, String media, String page) {
                report("load", appKey, subKey, page, platformName, media);
            }

            @Override
            public void onAdLoad(String platformName, String appKey, String subKey, String media, String page) {
                report("fetch", appKey, subKey, page, platformName, media);
                final ViewGroup container = containerRef != null ? containerRef.get() : null;
                // A load is not shown when the request is closed, another splash is showing, the
                // container is gone, or the model's isAvailableTime is false; the model stays
                // loaded but unshown.
                if (!requested || Constant.showIngSplash || container == null || !model.isAvailableTime()) {
                    LogUtils.d(logTag + platformName + " loaded, not shown");
                    return;
                }
                // The flag is set before showAd, so a load arriving while this one shows is
                // refused.
                Constant.showIngSplash = true;
                model.cacheContainer(container);
                model.showAd(container);
            }

            @Override
            public void onAdLoadFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " onAdLoadFail,code:" + errorCode + " msg:" + errorMsg);
                report("fail", appKey, subKey, page, platformName, media);
            }

            @Override
            public void onAdShow(String platformName, String appKey, String subKey, String media, String page) {
                report("show", appKey, subKey, page, platformName, media);
            }

            @Override
            public void onAdShowFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " onAdShowFail,code:" + errorCode + " msg:" + errorMsg);
                // Clearing the flag lets a model that loads later be shown instead.
                Constant.showIngSplash = false;
            }

            @Override
            public void onAdClicked(String platformName, String appKey, String subKey, String media, String page) {
                report("click", appKey, subKey, page, platformName, media);
            }

            @Override
            public void onAdClosed(String platformName, String appKey, String subKey, String media, String page) {
                report("close", appKey, subKey, page, platformName, media);
                // The close event is reported before closeSplash ends the request and notifies the
                // host.
                closeSplash();
            }

            @Override
            public void onAdCompleted(String platformName, String appKey, String subKey, String media, String page) {
            }

            @Override
            public void onAdError(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page) {
                LogUtils.d(logTag + platformName + " onAdError,code:" + errorCode + " msg:" + errorMsg);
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
     * Every event from this manager is reported with the ad type "splash".
     */
    private void report(String event, String appKey, String subKey, String page, String platformName, String media) {
        AdReporter.getInstance().report(BaseAgent.getApplication(), "splash", event, appKey, subKey, page, platformName, media);
    }
}
