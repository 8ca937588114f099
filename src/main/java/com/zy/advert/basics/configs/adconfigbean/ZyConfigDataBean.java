/*
 * Groups one ad_ip record, a list of adinfo name and key pairs, and a splash list of ZyAdBean
 * entries. Getters return the stored lists themselves, so changes a caller makes are seen by later
 * readers; any field may be null.
 */
package com.zy.advert.basics.configs.adconfigbean;

import java.util.ArrayList;

public class ZyConfigDataBean {

    private ZyConfigIpBean ad_ip;
    private ArrayList<ZyConfigAdBean> adinfo;
    private ArrayList<ZyAdBean> splash;

    public ZyConfigIpBean getAd_ip() {
        return ad_ip;
    }

    public ArrayList<ZyConfigAdBean> getAdinfo() {
        return adinfo;
    }

    public ArrayList<ZyAdBean> getSplash() {
        return splash;
    }

    public void setAd_ip(ZyConfigIpBean ad_ip) {
        this.ad_ip = ad_ip;
    }

    public void setAdinfo(ArrayList<ZyConfigAdBean> adinfo) {
        this.adinfo = adinfo;
    }

    public void setSplash(ArrayList<ZyAdBean> splash) {
        this.splash = splash;
    }
}
