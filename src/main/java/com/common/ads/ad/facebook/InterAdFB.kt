/*
 * Wraps one Facebook InterstitialAd behind BaseInterAd. Each loadAd counts a request and attaches
 * a listener that counts loads, shows and clicks in StatisticAdFb, and passes load, error and
 * dismiss events to adListener. The loading flag is kept here by hand: loadAd sets it, and a load
 * or an error clears it.
 */
package com.common.ads.ad.facebook

import android.content.Context
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseInterAd
import com.common.ads.ad.StatisticAdFb
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/**
 * Facebook interstitial. unitId only names the ad in logs.
 */
class InterAdFB(context: Context, adId: String, private val unitId: String) : BaseInterAd() {
    private val interstitialAd = InterstitialAd(context, adId)
    /**
     * True from loadAd until onAdLoaded or onError arrives.
     */
    private var loading = false

    override fun isLoaded() = interstitialAd.isAdLoaded

    override fun isLoading() = loading

    override fun loadAd() {
        loading = true
        StatisticAdFb.request()
        // The listener goes in with each load config, so every loadAd call attaches it again.
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    override fun onAdLoaded(ad: Ad) {
                        loading = false
                        StatisticAdFb.load()
                        adListener?.onAdLoaded()
                    }

                    override fun onError(ad: Ad, adError: AdError) {
                        loading = false
                        adListener?.onAdFailedToLoad(AdException(adError.errorMessage))
                    }

                    // Counted on display, so each shown ad moves StatisticAdFb.isAvailable toward
                    // its show limit.
                    override fun onInterstitialDisplayed(ad: Ad) {
                        StatisticAdFb.show()
                    }

                    // Dismissal is the only event passed on as onAdClosed. A click alone reports
                    // nothing to adListener.
                    override fun onInterstitialDismissed(ad: Ad) {
                        adListener?.onAdClosed()
                    }

                    override fun onAdClicked(ad: Ad) {
                        StatisticAdFb.click()
                    }

                    override fun onLoggingImpression(ad: Ad) {}
                }).build()
        )
    }

    override fun show() {
        if (interstitialAd.isAdLoaded) interstitialAd.show()
    }

    override fun toString() = "InterAdFB($unitId)"
}
