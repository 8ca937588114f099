/*
 * Field names match the adtype strings used in control rules and server lines, such as
 * rewarded_video. The getters hand back the stored lists themselves, so a caller that changes one
 * changes this bean.
 */
package com.zy.advert.basics.configs.adconfigbean;

import java.util.ArrayList;

/**
 * 各类型广告的广告位列表，未配置的类型为 null
 */
public class ZyAdListDataBean {

    private ArrayList<ZyAdBean> interstitial;
    private ArrayList<ZyAdBean> rewarded_video;
    private ArrayList<ZyAdBean> fullscreen_video;
    private ArrayList<ZyAdBean> banner;

    public ArrayList<ZyAdBean> getInterstitial() {
        return interstitial;
    }

    public ArrayList<ZyAdBean> getRewarded_video() {
        return rewarded_video;
    }

    public ArrayList<ZyAdBean> getFullscreen_video() {
        return fullscreen_video;
    }

    public ArrayList<ZyAdBean> getBanner() {
        return banner;
    }
}
