/*
 * Redeclares showAd as abstract, so each platform subclass must supply its own.
 */
package com.zy.advert.basics.models;

/**
 * 插屏、全屏视频广告模型，由各平台适配类实现加载与展示
 */
public abstract class ADInterstitialModels extends ADBaseModel {

    @Override
    public abstract void showAd();
}
