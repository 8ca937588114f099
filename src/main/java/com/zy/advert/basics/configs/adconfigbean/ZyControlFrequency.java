/*
 * Pairs a Condition with start and len values kept as Strings rather than numbers, so callers must
 * parse them before doing any arithmetic; all are null until set.
 */
package com.zy.advert.basics.configs.adconfigbean;

/**
 * description: 频次
 */
public class ZyControlFrequency {

    private Condition condition;
    private String len;
    private String start;

    public Condition getCondition() {
        return condition;
    }

    public String getLen() {
        return len;
    }

    public String getStart() {
        return start;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public void setStart(String start) {
        this.start = start;
    }

}
