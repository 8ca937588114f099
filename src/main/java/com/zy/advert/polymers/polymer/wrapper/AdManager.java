/*
 * Public entry point for the host; it owns one wrapper per full-screen ad type, a banner
 * controller and the SplashManager, all created with the AdManager. init records the appKey and
 * start time in Constant, fills any server URL the host left null, and then hands loading over to
 * ConfigLoader. Each show method calls prepareAd or prepareBanner first and shows only when it
 * returns true. Lifecycle calls fan out to the three wrappers and then the banner controller. The
 * splash manager is exposed to the host instead of being wrapped.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.configs.ZyBannerSize;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.polymers.polymer.callback.InitCallBack;

/**
 * 宿主调用入口：初始化、各类型广告展示、横幅关闭和生命周期
 */
public class AdManager {

    private final InterstitialWrapper interstitialWrapper = new InterstitialWrapper();
    private final RewardVideoWrapper rewardVideoWrapper = new RewardVideoWrapper();
    private final FullScreenVideoWrapper fullScreenVideoWrapper = new FullScreenVideoWrapper();
    private final BannerController bannerController = new DefaultBannerController();
    private final SplashManager splashManager = new SplashManager();

    /**
     * 在宿主的第一个 Activity 中调用。宿主未设置的服务器地址按 Constant.isDomestic 选择
     */
    public void init(Activity activity, String appKey, InitCallBack initCallBack) {
        // BaseAgent gets the activity first; other classes in this package read the application
        // and current activity back from BaseAgent.
        BaseAgent.onCreate(activity);
        Constant.appKey = appKey;
        // startAppTime is the reference point for ad_delay rules; ControlRulesTest moves it back
        // 61 seconds to lift a 60-second delay.
        Constant.startAppTime = System.currentTimeMillis();
        // Only null URLs are replaced, so values the host sets before init take priority, and
        // Constant.isDomestic must be set before init to have any effect.
        if (Constant.CONFIG_URL == null) {
            Constant.CONFIG_URL = Constant.isDomestic ? Constant.CONFIG_DOMESTIC_URL : Constant.CONFIG_OVERSEAS_URL;
        }
        if (Constant.AD_LIST_URL == null) {
            Constant.AD_LIST_URL = Constant.isDomestic ? Constant.AD_LIST_DOMESTIC_URL : Constant.AD_LIST_OVERSEAS_URL;
        }
        if (Constant.CONTROL_URL == null) {
            Constant.CONTROL_URL = Constant.isDomestic ? Constant.CONTROL_DOMESTIC_URL : Constant.CONTROL_OVERSEAS_URL;
        }
        if (Constant.TRACK_DATA_URL == null) {
            // The tracking URL has no domestic or overseas choice.
            Constant.TRACK_DATA_URL = Constant.TRACK_FORMAL_URL;
        }
        // ConfigHandler.handleConfig is where a callback of this type receives initSuccess or
        // initFail.
        ConfigLoader.getInstance().init(activity.getApplicationContext(), initCallBack);
    }

    public void showInterstitial(Activity activity, ADOnlineConfig config) {
        // When prepareAd returns false, nothing is shown.
        if (interstitialWrapper.prepareAd(activity, config)) {
            interstitialWrapper.showReadyAd();
        }
    }

    public void showRewardVideo(Activity activity, ADOnlineConfig config) {
        if (rewardVideoWrapper.prepareAd(activity, config)) {
            rewardVideoWrapper.showReadyAd();
        }
    }

    public void showFullScreenVideo(Activity activity, ADOnlineConfig config) {
        if (fullScreenVideoWrapper.prepareAd(activity, config)) {
            fullScreenVideoWrapper.showReadyAd();
        }
    }

    public void showBanner(Activity activity, ADOnlineConfig config, ZyBannerSize bannerSize) {
        if (bannerController.prepareBanner(activity, config)) {
            bannerController.showBanner(bannerSize);
        }
    }

    public void closeBanner() {
        bannerController.closeBanner();
    }

    public SplashManager getSplashManager() {
        return splashManager;
    }

    public void onResume() {
        interstitialWrapper.resume();
        rewardVideoWrapper.resume();
        fullScreenVideoWrapper.resume();
        bannerController.onResume();
    }

    public void onPause() {
        interstitialWrapper.pause();
        rewardVideoWrapper.pause();
        fullScreenVideoWrapper.pause();
        bannerController.onPause();
    }

    /**
     * The banner is released rather than destroyed like the other wrappers, and the splash manager
     * gets no lifecycle calls.
     */
    public void onDestroy() {
        interstitialWrapper.destroy();
        rewardVideoWrapper.destroy();
        fullScreenVideoWrapper.destroy();
        bannerController.release();
    }
}
