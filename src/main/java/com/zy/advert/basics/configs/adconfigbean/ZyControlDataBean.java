/*
 * Wraps a single ad_ctrl object whose nested ZyAdControlInfo holds four rule lists: ad_gap,
 * ad_delay, frequency and close_load. Each list is null until set. Getters hand back the stored
 * list itself, so edits made through one caller are visible to every later reader of the same
 * object.
 */
package com.zy.advert.basics.configs.adconfigbean;

import java.util.ArrayList;

public class ZyControlDataBean {

    private ZyAdControlInfo ad_ctrl;

    public ZyAdControlInfo getAd_ctrl() {
        return ad_ctrl;
    }

    public void setAd_ctrl(ZyAdControlInfo ad_ctrl) {
        this.ad_ctrl = ad_ctrl;
    }

    /**
     * Being a static nested class, it can be created and filled without an enclosing
     * ZyControlDataBean instance.
     */
    public static class ZyAdControlInfo {
        private ArrayList<ZyControlAdGap> ad_gap;
        private ArrayList<ZyControlAdDelay> ad_delay;
        private ArrayList<ZyControlFrequency> frequency;
        private ArrayList<ZyControlCloseLoad> close_load;


        public ArrayList<ZyControlAdDelay> getAd_delay() {
            return ad_delay;
        }

        public ArrayList<ZyControlAdGap> getAd_gap() {
            return ad_gap;
        }

        public ArrayList<ZyControlCloseLoad> getClose_load() {
            return close_load;
        }


        public ArrayList<ZyControlFrequency> getFrequency() {
            return frequency;
        }

        public void setAd_delay(ArrayList<ZyControlAdDelay> ad_delay) {
            this.ad_delay = ad_delay;
        }

        public void setAd_gap(ArrayList<ZyControlAdGap> ad_gap) {
            this.ad_gap = ad_gap;
        }

        public void setClose_load(ArrayList<ZyControlCloseLoad> close_load) {
            this.close_load = close_load;
        }

        public void setFrequency(ArrayList<ZyControlFrequency> frequency) {
            this.frequency = frequency;
        }
    }

}
