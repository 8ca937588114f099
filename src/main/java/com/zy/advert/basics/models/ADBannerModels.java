/*
 * Base for banner ad models: it keeps a weak reference to the ViewGroup given to cacheContainer
 * and copies the listener into a protected field for subclasses, which must implement
 * showAd(container).
 */
package com.zy.advert.basics.models;

import android.view.ViewGroup;

import com.zy.advert.basics.listener.OnAdListener;

import java.lang.ref.WeakReference;

public abstract class ADBannerModels extends ADBaseModel {

    protected OnAdListener listener;

    private WeakReference<ViewGroup> containerRef;

    public void cacheContainer(ViewGroup container) {
        containerRef = new WeakReference<>(container);
    }

    /**
     * Returns null before cacheContainer is called or once the view has been collected.
     */
    public ViewGroup getContainer() {
        if (containerRef != null) {
            return containerRef.get();
        }
        return null;
    }

    @Override
    public void setAdListener(OnAdListener adListener) {
        super.setAdListener(adListener);
        this.listener = adListener;
    }

    public abstract void showAd(ViewGroup container);


}
