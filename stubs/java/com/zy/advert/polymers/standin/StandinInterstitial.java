package com.zy.advert.polymers.standin;

import android.app.Activity;

import com.zy.advert.basics.models.ADInterstitialModels;

/**
 * Stands in for an ad platform's interstitial adapter (platform "standin"): shows a plain dialog.
 */
public class StandinInterstitial extends ADInterstitialModels {

    @Override
    public void loadAd(Activity activity) {
        StandinAds.load(this);
    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    @Override
    public void showAd() {
        StandinAds.showDialog(this, false);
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
