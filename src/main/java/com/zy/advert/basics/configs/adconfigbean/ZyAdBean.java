/*
 * One ad slot entry with getters only. getOrder boxes the int field, so it never returns null, and
 * an unset order reads as 0.
 */
package com.zy.advert.basics.configs.adconfigbean;

/**
 * 一个广告位：平台名、平台广告位 id、媒介和排序值（越大越先展示）
 */
public class ZyAdBean {

    private String adname;
    private String subkey;
    private String media;
    private int order;

    public String getAdname() {
        return adname;
    }

    public String getSubkey() {
        return subkey;
    }

    public String getMedia() {
        return media;
    }

    public Integer getOrder() {
        return order;
    }
}
