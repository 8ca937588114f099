/*
 * Keeps process-wide static lists of ad models, one per ad kind (rewarded video, interstitial,
 * banner, splash, full-screen), plus the server config they came from. Callers fill the lists
 * through the add methods. The show methods copy a list into a fresh ArrayList of ADBaseModel and
 * hand it to AdShower.show with a type string such as "interstitial" or "banner". Interstitial and
 * rewarded-video models whose platform name is "unity" are also grouped by that type string in the
 * shared map Constant.unityPlacementIdList. Splash entries from the config go to AdDispatcher
 * instead of being stored here.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;

import com.zy.advert.basics.configs.ADOnlineConfig;
import com.zy.advert.basics.configs.adconfigbean.ZyAdBean;
import com.zy.advert.basics.configs.adconfigbean.ZyConfigAdBean;
import com.zy.advert.basics.configs.adconfigbean.ZyConfigBean;
import com.zy.advert.basics.configs.adconfigbean.ZyConfigDataBean;
import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.models.ADBannerModels;
import com.zy.advert.basics.models.ADBaseModel;
import com.zy.advert.basics.models.ADInterstitialModels;
import com.zy.advert.basics.models.ADSplashModels;
import com.zy.advert.basics.models.AdRewardVideoModels;
import com.zy.advert.basics.utils.Constant;
import com.zy.advert.basics.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告模型列表管理，按不同类型广告分别存储
 * 负责广告的预加载、展示调度
 */
public class AdListManager {

    // 服务器配置信息
    private static ZyConfigBean config;

    // 激励视频模型列表
    private static ArrayList<AdRewardVideoModels> rewardVideoList = new ArrayList<>();
    // 插屏广告模型列表
    private static ArrayList<ADInterstitialModels> interstitialList = new ArrayList<>();
    // 横幅广告模型列表
    private static ArrayList<ADBannerModels> bannerList = new ArrayList<>();
    // 开屏广告模型列表
    private static ArrayList<ADSplashModels> splashList = new ArrayList<>();
    // 全屏广告模型列表
    private static ArrayList<ADInterstitialModels> fullScreenList = new ArrayList<>();

    /**
     * 设置服务器配置
     */
    static void setConfig(ZyConfigBean configBean) {
        config = configBean;
    }

    /**
     * 获取广告信息列表
     * 从服务器配置中提取广告平台配置
     */
    static ArrayList<ZyConfigAdBean> getAdInfoList() {
        // Returns null both before setConfig is called and when the config has no data section, so
        // callers must handle null as well as an empty list.
        if (config == null) {
            return null;
        }
        final ZyConfigDataBean dataBean = config.getData();
        if (dataBean != null) {
            return dataBean.getAdinfo();
        }
        return null;
    }

    /**
     * 添加开屏广告信息
     * 交由 AdDispatcher 处理
     */
    static void addSplashAds(ZyConfigDataBean dataBean) {
        // dataBean must not be null. A null or empty splash list dispatches nothing.
        final ArrayList<ZyAdBean> splashBeans = dataBean.getSplash();
        if (splashBeans == null || splashBeans.size() <= 0) {
            return;
        }
        // The raw ZyAdBean list is passed with the label "splash"; this method adds no model to
        // splashList.
        AdDispatcher.getInstance().dispatch(splashBeans, "splash");
    }

    /**
     * 添加插屏广告模型到列表
     * 如果是unity平台还需要添加到Constant的映射表
     */
    static void addInterstitial(ADInterstitialModels model) {
        // 如果是unity平台，还需要添加到placementId映射表
        addUnityModel(model, "interstitial");
        // The model is grouped in the unity map before it joins interstitialList; both hold the
        // same object, so a model added twice appears twice in each.
        interstitialList.add(model);
    }

    /**
     * 添加激励视频广告模型到列表
     */
    static void addRewardVideo(AdRewardVideoModels model) {
        // 如果是unity平台，还需要添加到placementId映射表
        addUnityModel(model, "rewarded_video");
        // Same as addInterstitial but under the "rewarded_video" key; banners, splashes and
        // full-screen models never go into the unity map.
        rewardVideoList.add(model);
    }

    /**
     * 添加横幅广告模型到列表
     */
    static void addBanner(ADBannerModels model) {
        bannerList.add(model);
    }

    /**
     * 添加开屏广告模型到列表
     */
    static void addSplash(ADSplashModels model) {
        splashList.add(model);
    }

    /**
     * 添加全屏广告模型到列表
     */
    static void addFullScreenInterstitial(ADInterstitialModels model) {
        // Full-screen models share the ADInterstitialModels type but live in their own list and
        // are not grouped in the unity map, even for the unity platform.
        fullScreenList.add(model);
    }

    /**
     * 获取插屏广告列表
     */
    static ArrayList<ADInterstitialModels> getInterstitials() {
        // Like the other getters, this returns the live static list rather than a copy, so a
        // caller that adds or removes items changes what the show methods send later.
        return interstitialList;
    }

    /**
     * 获取激励视频广告列表
     */
    static ArrayList<AdRewardVideoModels> getRewardVideos() {
        return rewardVideoList;
    }

    /**
     * 获取横幅广告列表
     */
    static ArrayList<ADBannerModels> getBanners() {
        return bannerList;
    }

    /**
     * 获取开屏广告列表
     */
    static ArrayList<ADSplashModels> getSplashes() {
        return splashList;
    }

    /**
     * 获取全屏广告列表
     */
    static ArrayList<ADInterstitialModels> getFullScreenInterstitials() {
        return fullScreenList;
    }

    /**
     * 显示插屏广告
     * 通过AdShower调度展示逻辑
     */
    static void showInterstitial(Activity activity, OnAdListener adListener, String page) {
        // An empty list logs and returns without calling AdShower, so the listener is not called
        // from here at all.
        final int size = interstitialList.size();
        if (size <= 0) {
            LogUtils.d("zy_AdManager interstitial ad is null");
            return;
        }
        // The snapshot widens the element type to ADBaseModel for AdShower, and later additions to
        // interstitialList do not change the list already passed.
        ArrayList<ADBaseModel> list = new ArrayList<>(interstitialList.size());
        list.addAll(interstitialList);
        AdShower.show(activity, list, adListener, page, "interstitial");
    }

    /**
     * 显示激励视频广告
     */
    static void showRewardVideo(Activity activity, OnAdListener adListener, String page) {
        final int size = rewardVideoList.size();
        if (size <= 0) {
            LogUtils.d("zy_AdManager no video ad");
            return;
        }
        LogUtils.d("zy_AdManager video size:" + size);
        ArrayList<ADBaseModel> list = new ArrayList<>(rewardVideoList.size());
        list.addAll(rewardVideoList);
        // Sent with the type "rewarded_video", the same key addRewardVideo uses for unity
        // grouping.
        AdShower.show(activity, list, adListener, page, "rewarded_video");
    }

    /**
     * 显示全屏广告
     */
    static void showFullScreenInterstitial(Activity activity, OnAdListener adListener, String page) {
        final int size = fullScreenList.size();
        if (size <= 0) {
            LogUtils.d("zy_AdManager no fullInterScreen ad");
            return;
        }
        ArrayList<ADBaseModel> list = new ArrayList<>(fullScreenList.size());
        list.addAll(fullScreenList);
        // Uses the type "fullscreen_video", distinct from "interstitial" even though the model
        // class is the same.
        AdShower.show(activity, list, adListener, page, "fullscreen_video");
    }

    /**
     * 显示横幅广告
     */
    static void showBanner(Activity activity, OnAdListener adListener, String page) {
        // Unlike the other show methods there is no empty check, so an empty snapshot is still
        // handed to AdShower.show; BannerController.loadBanner starts banner loading through this
        // method.
        ArrayList<ADBaseModel> list = new ArrayList<>(bannerList.size());
        list.addAll(bannerList);
        AdShower.show(activity, list, adListener, page, "banner");
    }

    /**
     * 将unity平台广告添加到placementId映射表
     * 按广告类型分组管理unity广告
     */
    private static void addUnityModel(ADBaseModel model, String adType) {
        // 如果是unity平台，还需要添加到 unityPlacementIdList
        if ("unity".equals(model.getPlatformName())) {
            // 初始化placementId映射表
            if (Constant.unityPlacementIdList == null) {
                // The shared map is created here only if it is still null, on the first unity
                // model added.
                Constant.unityPlacementIdList = new HashMap<>();
            }
            // 获取已存在的广告列表
            ArrayList<ADBaseModel> list = null;
            // Together with the null check below, a missing key and a key mapped to null both
            // start a new one-element list.
            if (Constant.unityPlacementIdList.containsKey(adType)) {
                list = Constant.unityPlacementIdList.get(adType);
            }
            if (list == null) {
                list = new ArrayList<>(1);
            }
            // 添加到列表并更新映射表
            list.add(model);
            // put is needed for a newly created list; for an existing list it stores the same
            // reference again.
            Constant.unityPlacementIdList.put(adType, list);
        }
    }

    /**
     * 清空所有广告列表
     */
    static void clearAll() {
        // Only the five model lists are cleared; config and Constant.unityPlacementIdList keep
        // their contents, so unity models stay reachable through the map.
        rewardVideoList.clear();
        interstitialList.clear();
        bannerList.clear();
        fullScreenList.clear();
        splashList.clear();
    }

    /**
     * 获取广告标注页
     */
    static String getAdPage(ADBaseModel model) {
        // Returns null when the model is null or carries no online config, so the page is known
        // only after the model's own setConfig, as BannerController.prepareBanner does for
        // banners.
        if (model != null) {
            final ADOnlineConfig config = model.getConfig();
            if (config != null) {
                return config.getPage();
            }
        }
        return null;
    }

    /**
     * 获取广告媒介标识
     */
    static String getAdMedia(ADBaseModel model) {
        // Null only for a null model; otherwise returns whatever the model reports, which may
        // itself be null.
        if (model != null) {
            return model.getAdMedia();
        }
        return null;
    }

}
