package com.zy.advert.basics.configs;

/**
 * 横幅尺寸：320x50 的高度为屏幕宽度的 1/6，320x100 为 1/3
 */
public enum ZyBannerSize {
    BANNER_320_50,
    BANNER_320_100
}
