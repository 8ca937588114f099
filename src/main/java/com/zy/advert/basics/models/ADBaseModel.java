/*
 * Base for ad platform models: it stores identity fields (platform, keys, subKey, media, config
 * page) and forwards each ad event to one OnAdListener with those fields attached. Load state
 * lives in isLoading and isReady. onAdStartLoad arms a 10 s timeout that onAdLoad or onAdLoadFail
 * cancels, and if the timeout fires first the listener gets onAdError with code -1. isValidLoading
 * separately limits repeated loads by the time since the last start.
 */
package com.zy.advert.basics.models;

import android.app.Activity;
import android.os.Handler;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.utils.LogUtils;

import java.lang.ref.WeakReference;

public abstract class ADBaseModel {
    public OnAdListener adListener;
    /**
     * Package-private so same-package subclasses such as ADSplashModels can set it;
     * getValidActivity reads it before falling back.
     */
    WeakReference<Activity> activityRef;

    private String appKey;
    private String platformName;

    public boolean isLoading;
    public boolean isReady;
    private ADOnlineConfig config;
    private double priority;


    private String adType;
    private String adMedia;

    /**
     * Stays zero until startCheckLoadTime runs, and isValidLoading treats zero as meaning no load
     * was ever started.
     */
    private long loadStartTime;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the model, so the
     * timeout runs on that thread; building a model on a thread without a looper throws.
     */
    private Handler handler = new Handler();

    private String subKey;

    private double getPriority() {
        return priority;
    }

    // 开始load后10秒仍未就绪则视为超时
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("zy_" + getPlatformName() + " check load state:" + isReady);
            // A ready ad means the load finished in time; otherwise loading is cleared before the
            // error is reported.
            if (!isReady) {
                isLoading = false;
                notifyTimeout();
            }
        }
    };

    private void notifyTimeout() {
        if (adListener != null) {
            adListener.onAdError(getPlatformName(), getAppKey(), getSubKey(), -1, "outTime", adMedia, getConfigPage());
        }
    }

    /**
     * Returns null when no config is set, so every listener call below may pass a null page.
     */
    private String getConfigPage() {
        if (getConfig() != null) {
            return getConfig().getPage();
        } else {
            return null;
        }
    }

    public OnAdListener getAdListener() {
        return adListener;
    }

    public String getAdMedia() {
        return adMedia;
    }

    public String getAdType() {
        return adType;
    }

    public String getAppKey() {
        return appKey;
    }

    public ADOnlineConfig getConfig() {
        return config;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getSubKey() {
        return subKey;
    }

    /**
     * Prefers the Activity this model was given, then falls back to BaseAgent's current one, which
     * can still be null.
     */
    public Activity getValidActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return BaseAgent.getCurrentActivity();
    }

    public abstract boolean isReady();

    /**
     * Also rewrites isLoading as a side effect. A zero start gives false. A non-positive elapsed
     * time, as when the clock moved back, resets the start to now and gives true. Otherwise the
     * window is 60 s for facebook and 30 s for others: a start 20 s ago gives true everywhere,
     * while 45 s ago gives true only for facebook. The result depends on elapsed time alone, not
     * on load callbacks.
     */
    public boolean isValidLoading() {
        long currentTime = System.currentTimeMillis();
        if (loadStartTime == 0) {
            isLoading = false;
            return false;
        } else if (currentTime - loadStartTime <= 0) {
            loadStartTime = currentTime;
            isLoading = true;
            return true;
        } else {
            // facebook 的重复load间隔为一分钟，其它平台为30秒
            long delay = "facebook".equals(platformName) ? 60000L : 30000L;
            isLoading = currentTime - loadStartTime < delay;
        }
        LogUtils.d("zy_loadIntervalTime :" + platformName + " intervalTime:" + (currentTime - loadStartTime) / 1000 + "秒");
        return isLoading;
    }


    /**
     * These are empty here; subclasses supply loadAd, onDestroy, onPause, onResume and showAd
     * behavior.
     */
    public void loadAd(Activity activity) {

    }

    public void onDestroy() {
    }

    public void onAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked(getPlatformName(), getAppKey(), getSubKey(), adMedia, getConfigPage());
        }
    }

    public void onAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed(getPlatformName(), getAppKey(), getSubKey(), adMedia, getConfigPage());
        }
    }

    public void onAdCompleted() {
        if (adListener != null) {
            adListener.onAdCompleted(getPlatformName(), getAppKey(), getSubKey(), adMedia, getConfigPage());
        }
    }

    /**
     * Flags change before notifying, so a listener reading isReady inside onAdLoad already sees
     * true.
     */
    public void onAdLoad() {
        this.isLoading = false;
        this.isReady = true;
        handler.removeCallbacks(loadTimeoutTask);//load请求结束，无论成功 失败，都要注销倒计时任务
        if (adListener != null) {
            adListener.onAdLoad(getPlatformName(), getAppKey(), getSubKey(), adMedia, getConfigPage());
        } else {
            LogUtils.d("zy_onAdLoad adListener is null:" + getPriority());
        }

    }

    /**
     * isReady is left unchanged, so an ad loaded earlier remains marked ready after a later failed
     * load.
     */
    public void onAdLoadFail(int errorCode, String errorMsg) {
        this.isLoading = false;
        try {
            handler.removeCallbacks(loadTimeoutTask);//load请求结束，无论成功 失败，都要注销倒计时任务
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adListener != null) {
            adListener.onAdLoadFail(getPlatformName(), getAppKey(), getSubKey(), errorCode, errorMsg, adMedia, getConfigPage());
        }
    }

    public void onAdShouldLaunch() {
        if (adListener != null) {
            adListener.onAdShouldLaunch(getPlatformName(), getAppKey(), getSubKey(), adMedia, getConfigPage());
        }
    }

    /**
     * Clearing isReady marks the loaded ad as used; within this class only onAdLoad sets it back.
     */
    public void onAdShow() {
        this.isReady = false;
        if (adListener != null) {
            adListener.onAdShow(getPlatformName(), getAppKey(), getSubKey(), adMedia, getConfigPage());
        }

    }

    public void onAdShowFail(int errorCode, String errorMsg) {
        if (adListener != null) {
            adListener.onAdShowFail(getPlatformName(), getAppKey(), getSubKey(), errorCode, errorMsg, adMedia, getConfigPage());
        }
    }

    /**
     * Arms the timeout before notifying, so the 10 s count starts even when no listener is set.
     */
    public void onAdStartLoad() {
        startCheckLoadTime();
        if (adListener != null) {
            adListener.onAdStartLoad(getPlatformName(), getAppKey(), getSubKey(), adMedia, getConfigPage());
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onTick(long millisUntilFinished) {
        if (adListener != null) {
            adListener.onTick(getPlatformName(), getAppKey(), getSubKey(), millisUntilFinished, adMedia, getConfigPage());
        }
    }

    public void setAdListener(OnAdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdMedia(String adMedia) {
        this.adMedia = adMedia;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setConfig(ADOnlineConfig config) {
        this.config = config;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setPriority(double priority) {
        this.priority = priority;
    }

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public void showAd() {

    }

    /**
     * Each call posts another copy of the timeout task; removeCallbacks in onAdLoad and
     * onAdLoadFail drops all pending copies at once.
     */
    public void startCheckLoadTime() {
        loadStartTime = System.currentTimeMillis();
        LogUtils.d("zy_ " + getPlatformName() + " startCheckLoadTime");
        try {
            handler.postDelayed(loadTimeoutTask, 10000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
