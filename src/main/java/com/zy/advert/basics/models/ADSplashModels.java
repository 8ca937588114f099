/*
 * Base for splash ad models: it keeps weak references to the container and to the Activity given
 * to loadAd, and copies the listener for subclasses. Subclasses can check isAvailableTime before
 * showing into the container.
 */
package com.zy.advert.basics.models;

import android.app.Activity;
import android.view.ViewGroup;

import com.zy.advert.basics.listener.OnAdListener;
import com.zy.advert.basics.utils.Constant;

import java.lang.ref.WeakReference;

public abstract class ADSplashModels extends ADBaseModel {

    protected OnAdListener listener;

    protected WeakReference<ViewGroup> containerRef;

    public void cacheContainer(ViewGroup container) {
        if (containerRef != null) {
            containerRef.clear();
            containerRef = null;
        }
        containerRef = new WeakReference<>(container);
    }

    public ViewGroup getContainer() {
        if (containerRef != null) {
            return containerRef.get();
        }
        return null;
    }

    /**
     * For example, a splash start 3000 ms ago gives true and one 6000 ms ago gives false; exactly
     * 5000 ms still counts.
     */
    public boolean isAvailableTime() {
        // 距开屏开始不超过5秒才算有效
        return System.currentTimeMillis() - Constant.startSplashTime <= 5000L;
    }

    /**
     * Only records the Activity for getValidActivity, so an overriding subclass must call super to
     * keep that reference.
     */
    @Override
    public void loadAd(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setAdListener(OnAdListener adListener) {
        super.setAdListener(adListener);
        this.listener = adListener;
    }

    public abstract void showAd(ViewGroup container);
}
