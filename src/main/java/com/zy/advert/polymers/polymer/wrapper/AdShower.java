/*
 * Starts loading each listed model that is neither ready nor validly loading, after giving it the
 * caller's listener; nothing is shown here.
 */
package com.zy.advert.polymers.polymer.wrapper;

import android.app.Activity;

import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.models.ADBaseModel;
import com.zy.advert.basics.utils.LogUtils;

import java.util.ArrayList;

/**
 * 广告加载调度：未就绪且不在加载中的模型以给定监听器开始加载
 */
class AdShower {

    static void show(Activity activity, ArrayList<ADBaseModel> models, OnAdListener listener, String page, String adType) {
        for (ADBaseModel model : models) {
            // Skipping these models avoids duplicate loads and leaves an in-flight load with the
            // listener it started with.
            if (model.isReady() || model.isValidLoading()) {
                continue;
            }
            LogUtils.d("zy_" + model.getPlatformName() + " " + adType + " load, page:" + page);
            model.setAdListener(listener);
            model.loadAd(activity);
        }
    }
}
