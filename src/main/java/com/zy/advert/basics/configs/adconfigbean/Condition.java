/*
 * Getters only; AdControlChecker.matches also treats a null Condition as matching anything.
 */
package com.zy.advert.basics.configs.adconfigbean;

/**
 * description: 控制规则的适用条件，空字段匹配全部广告类型或页面
 */
public class Condition {

    private String adtype;
    private String page;

    public String getAdtype() {
        return adtype;
    }

    public String getPage() {
        return page;
    }
}
