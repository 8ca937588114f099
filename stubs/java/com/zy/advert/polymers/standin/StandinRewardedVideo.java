package com.zy.advert.polymers.standin;

import android.app.Activity;

import com.zy.advert.basics.models.AdRewardVideoModels;

/**
 * Stands in for an ad platform's rewarded video adapter (platform "standin"): shows a plain dialog.
 */
public class StandinRewardedVideo extends AdRewardVideoModels {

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
        StandinAds.showDialog(this, true);
    }
}
