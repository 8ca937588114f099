/*
 * Lifecycle events for one ad, from load start to close. Each event names the platform slot it
 * concerns (platform name, appKey, subKey, media) and the host page. The three failure events add
 * an int error code and a message before media. onTick reports the milliseconds left in a
 * countdown.
 */
package com.zy.advert.basics.listener;

/**
 * 广告事件回调。每个回调都带平台名、appKey、subKey、媒介和广告标注页。
 */
public interface OnAdListener {

    void onAdStartLoad(String platformName, String appKey, String subKey, String media, String page);

    void onAdLoad(String platformName, String appKey, String subKey, String media, String page);

    void onAdLoadFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page);

    void onAdShow(String platformName, String appKey, String subKey, String media, String page);

    void onAdShowFail(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page);

    void onAdClicked(String platformName, String appKey, String subKey, String media, String page);

    void onAdClosed(String platformName, String appKey, String subKey, String media, String page);

    void onAdCompleted(String platformName, String appKey, String subKey, String media, String page);

    void onAdError(String platformName, String appKey, String subKey, int errorCode, String errorMsg, String media, String page);

    void onAdShouldLaunch(String platformName, String appKey, String subKey, String media, String page);

    /**
     * Unlike the other events, millisUntilFinished sits between subKey and media.
     */
    void onTick(String platformName, String appKey, String subKey, long millisUntilFinished, String media, String page);
}
