/*
 * Couples a Condition with an int time for the ad delay rule; time is 0 when never set, and no
 * range is enforced.
 */
package com.zy.advert.basics.configs.adconfigbean;

/**
 * description: 广告延迟
 */
public class ZyControlAdDelay {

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
