/*
 * Eager singleton: the instance and its AdManager are built when the class loads, so every
 * getAdManager call returns the same manager.
 */
package com.zy.advert.polymers.polymer;

import com.zy.advert.polymers.polymer.wrapper.AdManager;

/**
 * SDK 入口，持有唯一的 AdManager
 */
public class AdPolymer {

    private static final AdPolymer instance = new AdPolymer();
    private final AdManager adManager = new AdManager();

    public static AdPolymer getInstance() {
        return instance;
    }

    private AdPolymer() {
    }

    public AdManager getAdManager() {
        return adManager;
    }
}
