/*
 * Pairs an adname with an appkey as two String fields that the setters store as given, with no
 * checks.
 */
package com.zy.advert.basics.configs.adconfigbean;

public class ZyConfigAdBean {

    private String adname;
    private String appkey;

    public String getAdname() {
        return adname;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAdname(String adname) {
        this.adname = adname;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
