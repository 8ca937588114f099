package com.zy.advert.polymers.standin;

import android.app.Activity;
import android.view.ViewGroup;

import com.zy.advert.basics.models.ADBannerModels;

/**
 * Stands in for an ad platform's banner adapter (platform "standin"): a plain text view.
 */
public class StandinBanner extends ADBannerModels {

    @Override
    public void loadAd(Activity activity) {
        StandinAds.load(this);
    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    @Override
    public void showAd(ViewGroup container) {
        StandinAds.showView(this, container, false);
    }

    /**
     * 最近一次收到的生命周期调用：pause、resume 或 destroy
     */
    public String lifecycle;

    @Override
    public void onPause() {
        lifecycle = "pause";
    }

    @Override
    public void onResume() {
        lifecycle = "resume";
    }

    @Override
    public void onDestroy() {
        lifecycle = "destroy";
    }
}
