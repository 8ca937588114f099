/*
 * Carries per-show settings from the host to AdManager. The page is what AdControlChecker matches
 * its rules against, and the two listeners are held here for the ad code to call. All fields start
 * null and nothing is validated.
 */
package com.zy.advert.basics.configs;

import com.zy.advert.basics.listener.OnAdCallback;
import com.zy.advert.basics.listener.OnRewardsVideoListener;

/**
 * 宿主每次展示广告时传入的配置：广告标注页、关闭回调、激励视频回调
 */
public class ADOnlineConfig {

    /**
     * A null page matches only control rules whose page field is empty.
     */
    private String page;
    private OnAdCallback adCallback;
    private OnRewardsVideoListener rewardsVideoListener;

    public String getPage() {
        return page;
    }

    public OnAdCallback getAdCallback() {
        return adCallback;
    }

    public OnRewardsVideoListener getRewardsVideoListener() {
        return rewardsVideoListener;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setAdCallback(OnAdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public void setRewardsVideoListener(OnRewardsVideoListener rewardsVideoListener) {
        this.rewardsVideoListener = rewardsVideoListener;
    }
}
