/*
 * Turns the ad-list entries of one ad type into platform adapter models and registers them with
 * AdListManager. dispatch sorts the entries by order value and derives each adapter class name
 * from the platform and the type with getAdapterClassName and capitalize. It then instantiates the
 * class reflectively and fills the model from the entry, taking the appKey from getPlatformAppKey
 * and the priority from the entry's order. addModel files the model in the list for its type.
 * Entries whose adapter class is absent or cannot be created are logged and skipped. Splash models
 * are also handed to SplashManager, so a splash the host has already requested can start loading
 * them.
 */
package com.zy.advert.polymers.polymer.wrapper;

import com.zy.advert.basics.configs.adconfigbean.ZyAdBean;
import com.zy.advert.basics.configs.adconfigbean.ZyConfigAdBean;
import com.zy.advert.basics.models.ADBannerModels;
import com.zy.advert.basics.models.ADBaseModel;
import com.zy.advert.basics.models.ADInterstitialModels;
import com.zy.advert.basics.models.ADSplashModels;
import com.zy.advert.basics.models.AdRewardVideoModels;
import com.zy.advert.basics.utils.AppUtils;
import com.zy.advert.basics.utils.LogUtils;
import com.zy.advert.polymers.polymer.AdPolymer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 广告分发：按排序值从大到小为每个广告位创建平台适配类的模型，并加入 AdListManager。
 * 适配类名：com.zy.advert.polymers.平台名.平台名首字母大写 + 广告类型驼峰，
 * 如 standin 的 rewarded_video 为 com.zy.advert.polymers.standin.StandinRewardedVideo
 */
class AdDispatcher {

    /**
     * A single shared instance is created eagerly; the dispatcher keeps no state of its own
     * between calls.
     */
    private static final AdDispatcher instance = new AdDispatcher();

    static AdDispatcher getInstance() {
        return instance;
    }

    /**
     * A null or empty list returns without adding anything or logging.
     */
    void dispatch(ArrayList<ZyAdBean> beans, String adType) {
        if (beans == null || beans.size() <= 0) {
            return;
        }
        // Sorting first means models reach AdListManager in descending order; for example, orders
        // 1, 5 and 3 are processed as 5, 3, 1, as AppUtilsTest asserts.
        AppUtils.sortAdMaxToMin(beans);
        for (ZyAdBean bean : beans) {
            final String platformName = bean.getAdname();
            final String className = getAdapterClassName(platformName, adType);
            // A platform with no adapter in the build is skipped with a debug log instead of an
            // exception.
            if (!AppUtils.hasClass(className)) {
                LogUtils.d("zy_" + platformName + " " + adType + " adapter not found, skip");
                continue;
            }
            ADBaseModel model;
            try {
                // This needs a no-argument constructor. Because the cast is inside the try, a
                // class that is not an ADBaseModel is caught and skipped like any other creation
                // failure.
                model = (ADBaseModel) Class.forName(className).newInstance();
            } catch (Exception e) {
                LogUtils.e("zy_" + className + " create fail:" + e.getMessage());
                continue;
            }
            model.setPlatformName(platformName);
            // The appKey comes from the config's ad info list, not from the entry, and is null
            // when that list has no entry for this platform.
            model.setAppKey(getPlatformAppKey(platformName));
            model.setSubKey(bean.getSubkey());
            model.setAdMedia(bean.getMedia());
            model.setAdType(adType);
            // Priority reuses the order value that drove the sort above.
            model.setPriority(bean.getOrder());
            addModel(model, adType);
        }
    }

    /**
     * Each model is cast to the subclass for its type. fullscreen_video models go into their own
     * interstitial-typed list. Any other type string adds nothing.
     */
    private void addModel(ADBaseModel model, String adType) {
        if ("interstitial".equals(adType)) {
            AdListManager.addInterstitial((ADInterstitialModels) model);
        } else if ("rewarded_video".equals(adType)) {
            AdListManager.addRewardVideo((AdRewardVideoModels) model);
        } else if ("fullscreen_video".equals(adType)) {
            AdListManager.addFullScreenInterstitial((ADInterstitialModels) model);
        } else if ("banner".equals(adType)) {
            AdListManager.addBanner((ADBannerModels) model);
        } else if ("splash".equals(adType)) {
            AdListManager.addSplash((ADSplashModels) model);
            // If the host already called showSplash, onSplashAdded starts loading this model at
            // once.
            AdPolymer.getInstance().getAdManager().getSplashManager().onSplashAdded((ADSplashModels) model);
        }
    }

    /**
     * The platform is lowercased and then capitalized, and each underscore part of the type is
     * capitalized. For example, "MyNet" with "fullscreen_video" gives
     * com.zy.advert.polymers.mynet.MynetFullscreenVideo.
     */
    private String getAdapterClassName(String platformName, String adType) {
        if (platformName == null || platformName.length() == 0 || adType == null) {
            return null;
        }
        final String platform = platformName.toLowerCase(Locale.US);
        StringBuilder name = new StringBuilder("com.zy.advert.polymers.").append(platform).append('.')
                .append(capitalize(platform));
        // Doubled underscores yield empty parts, which capitalize returns unchanged, so they add
        // nothing to the name.
        for (String part : adType.split("_")) {
            name.append(capitalize(part));
        }
        return name.toString();
    }

    /**
     * The word must be non-null. Only the first character is uppercased and the rest is kept as
     * given.
     */
    private String capitalize(String word) {
        if (word.length() == 0) {
            return word;
        }
        return word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1);
    }

    /**
     * 配置 adinfo 中该平台的 appKey
     */
    private String getPlatformAppKey(String platformName) {
        // Linear scan where the first match wins. Unlike the class name, the comparison is
        // case-sensitive on the raw platform name.
        final ArrayList<ZyConfigAdBean> adInfoList = AdListManager.getAdInfoList();
        if (adInfoList != null) {
            for (ZyConfigAdBean adBean : adInfoList) {
                if (adBean != null && platformName.equals(adBean.getAdname())) {
                    return adBean.getAppkey();
                }
            }
        }
        return null;
    }
}
