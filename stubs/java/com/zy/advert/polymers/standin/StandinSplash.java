package com.zy.advert.polymers.standin;

import android.app.Activity;
import android.view.ViewGroup;

import com.zy.advert.basics.models.ADSplashModels;

/**
 * Stands in for an ad platform's splash adapter (platform "standin"): a plain text view; a click
 * closes it.
 */
public class StandinSplash extends ADSplashModels {

    @Override
    public void loadAd(Activity activity) {
        super.loadAd(activity);
        StandinAds.load(this);
    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    @Override
    public void showAd(ViewGroup container) {
        StandinAds.showView(this, container, true);
    }
}
