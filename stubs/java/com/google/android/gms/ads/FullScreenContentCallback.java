/* Stand-in for Google Mobile Ads SDK: FullScreenContentCallback, events of a shown full-screen ad (empty defaults). */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
