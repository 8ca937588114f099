/*
 * Holds a countryCode and an eu value, both kept as raw Strings with no format checks and null
 * until set.
 */
package com.zy.advert.basics.configs.adconfigbean;

public class ZyConfigIpBean {

    private String countryCode;
    private String eu;

    public String getCountryCode() {
        return countryCode;
    }

    public String getEu() {
        return eu;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEu(String eu) {
        this.eu = eu;
    }
}
