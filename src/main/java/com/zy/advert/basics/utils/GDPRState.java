package com.zy.advert.basics.utils;

/**
 * GDPR 授权状态：UNINT 为用户尚未选择
 */
public enum GDPRState {
    UNINT,
    AGREE,
    DISAGREE
}
