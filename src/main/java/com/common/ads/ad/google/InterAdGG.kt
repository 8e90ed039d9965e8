/*
 * Wraps one Google InterstitialAd behind BaseInterAd. A listener set once in init counts loads,
 * shows and clicks in StatisticAd and forwards load, failure and close events to adListener. Each
 * loadAd counts a request before it starts the load.
 */
package com.common.ads.ad.google

import android.content.Context
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseInterAd
import com.common.ads.ad.StatisticAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError

/**
 * Google interstitial. unitId only names the ad in logs.
 */
class InterAdGG(context: Context, adId: String, private val unitId: String) : BaseInterAd() {
    private val interstitialAd = InterstitialAd(context)

    init {
        interstitialAd.setAdUnitId(adId)
        // Set once here, so this listener serves every later loadAd of this instance.
        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                StatisticAd.load()
                adListener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError?) {
                // error may be null, which gives an AdException with a null message.
                adListener?.onAdFailedToLoad(AdException(error?.message))
            }

            override fun onAdOpened() {
                StatisticAd.show()
            }

            override fun onAdClicked() {
                StatisticAd.click()
            }

            override fun onAdClosed() {
                adListener?.onAdClosed()
            }
        })
    }

    override fun isLoaded() = interstitialAd.isLoaded

    /**
     * Loading state comes from the SDK, unlike the Facebook wrapper, which keeps its own flag.
     */
    override fun isLoading() = interstitialAd.isLoading

    override fun loadAd() {
        StatisticAd.request()
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun show() {
        if (interstitialAd.isLoaded) interstitialAd.show()
    }

    override fun toString() = "InterAdGG($unitId)"
}
