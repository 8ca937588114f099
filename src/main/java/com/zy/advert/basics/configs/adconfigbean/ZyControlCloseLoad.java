/*
 * Ties an adtype String to a Condition for one load-after-close rule; both fields start null and
 * are stored without checks.
 */
package com.zy.advert.basics.configs.adconfigbean;

/**
 * description: 广告关闭后load请求
 */
public class ZyControlCloseLoad {

    private String adtype;
    private Condition condition;


    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

}
