package com.common.ads.ad;

import android.app.Activity;

/**
 * A full-screen ad shown when the app opens. Events go to the listener set at the time they happen.
 */
public abstract class BaseOpenAd {
    private AdCallback adListener;

    public AdCallback getAdListener() {
        return adListener;
    }

    public void setAdListener(AdCallback listener) {
        adListener = listener;
    }

    public abstract void loadAd();

    /**
     * Shows the loaded ad over activity. Without a loaded ad the listener hears onAdClosed at once.
     */
    public abstract void show(Activity activity);
}
