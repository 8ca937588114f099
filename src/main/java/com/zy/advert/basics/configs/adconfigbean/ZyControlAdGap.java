/*
 * Has the same shape as ZyControlAdDelay: a Condition plus an int time that defaults to 0 with no
 * range check. Objects of this type fill the ad_gap list.
 */
package com.zy.advert.basics.configs.adconfigbean;

public class ZyControlAdGap {

    private Condition condition;
    private int time;

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

}
