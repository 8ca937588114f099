/*
 * Result of AdManager.init; initFail passes a reason string to the host.
 */
package com.zy.advert.polymers.polymer.callback;

/**
 * 初始化结果回调
 */
public interface InitCallBack {

    void initSuccess();

    void initFail(String reason);
}
