package com.common.ads.ad.google

import android.app.Activity
import android.content.Context
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseOpenAd
import com.common.ads.ad.StatisticAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError

/**
 * Google interstitial used as the open ad.
 */
class OpAdGGInter(context: Context, adId: String) : BaseOpenAd() {
    private val interstitialAd = InterstitialAd(context)

    init {
        interstitialAd.setAdUnitId(adId)
        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                StatisticAd.load()
                adListener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(p0: LoadAdError?) {
                adListener?.onAdFailedToLoad(AdException(p0?.message))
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

    override fun loadAd() {
        StatisticAd.request()
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun show(activity: Activity) {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        } else {
            adListener?.onAdClosed()
        }
    }
}
