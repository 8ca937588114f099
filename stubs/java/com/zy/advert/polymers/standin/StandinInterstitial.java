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
}
