package com.common.ads.ad;

/**
 * An interstitial of one ad network. Events go to the listener set at the time they happen.
 */
public abstract class BaseInterAd {
    protected AdCallback adListener;

    public void setAdListener(AdCallback listener) {
        adListener = listener;
    }

    public abstract boolean isLoaded();

    public abstract boolean isLoading();

    public abstract void loadAd();

    /**
     * Shows a loaded ad; does nothing otherwise.
     */
    public abstract void show();
}
