/*
 * Sends a "noad" event for the given ad type through AdReporter, filling in only the application
 * and type and leaving every other field null.
 */
package com.zy.advert.polymers.polymer.wrapper;

import com.zy.advert.basics.BaseAgent;
import com.zy.advert.polymers.polymer.report.AdReporter;

/**
 * 上报某类型没有配置任何广告位（事件 noad）
 */
class MissingAdReporter {

    private static final MissingAdReporter instance = new MissingAdReporter();

    static MissingAdReporter getInstance() {
        return instance;
    }

    void report(String adType) {
        AdReporter.getInstance().report(BaseAgent.getApplication(), adType, "noad", null, null, null, null, null);
    }
}
