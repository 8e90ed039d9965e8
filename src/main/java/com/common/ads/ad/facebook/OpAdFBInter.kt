package com.common.ads.ad.facebook

import android.app.Activity
import android.content.Context
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseOpenAd
import com.common.ads.ad.StatisticAdFb
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/**
 * Facebook interstitial used as the open ad.
 */
class OpAdFBInter(context: Context, adId: String) : BaseOpenAd() {
    private val interstitialAd = InterstitialAd(context, adId)

    override fun loadAd() {
        StatisticAdFb.request()
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    override fun onAdLoaded(ad: Ad) {
                        StatisticAdFb.load()
                        adListener?.onAdLoaded()
                    }

                    override fun onError(ad: Ad, adError: AdError) {
                        adListener?.onAdFailedToLoad(AdException(adError.errorMessage))
                    }

                    override fun onInterstitialDisplayed(ad: Ad) {
                        StatisticAdFb.show()
                    }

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

    override fun show(activity: Activity) {
        if (interstitialAd.isAdLoaded) {
            interstitialAd.show()
        } else {
            adListener?.onAdClosed()
        }
    }
}
