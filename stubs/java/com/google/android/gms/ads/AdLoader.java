/* Stand-in for Google Mobile Ads SDK: AdLoader for unified native ads.
 * loadAd answers on the main looper: for a non-blank ad unit id onAdLoaded, then the ad (headline
 * "Test ad", a body, call to action "Open") to the native listener; for a blank one onAdFailedToLoad.
 * Clicks on the ad's views (see UnifiedNativeAdView) reach the AdListener's onAdClicked and onAdOpened. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener listener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        listener = builder.listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: blank ad unit id"));
                return;
            }
            if (listener != null) listener.onAdLoaded();
            if (nativeListener != null) nativeListener.onUnifiedNativeAdLoaded(new PlaceholderAd());
        });
    }

    private class PlaceholderAd extends UnifiedNativeAd {
        @Override
        public String getHeadline() {
            return "Test ad";
        }

        @Override
        public String getBody() {
            return "This is a placeholder native ad.";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public void performClick(Bundle clickData) {
            if (listener == null) return;
            listener.onAdClicked();
            listener.onAdOpened();
        }

        @Override
        public void destroy() {
        }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
