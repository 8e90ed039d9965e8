/* Stand-in for Google Mobile Ads SDK: UnifiedNativeAd, a loaded native ad (made by AdLoader). */
package com.google.android.gms.ads.formats;

import android.os.Bundle;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /** Reports a click on the ad to its AdLoader's listener. */
    public abstract void performClick(Bundle clickData);

    public abstract void destroy();
}
