/*
 * Loads a Google AppOpenAd in portrait and keeps it until show. loadAd counts a request, stores
 * the ad on success, and reports a load or a failure to the listener. show gives the stored ad to
 * the activity and turns its dismissal or a failed show into onAdClosed. Shows are counted in
 * StatisticAd.
 */
package com.common.ads.ad.google

import android.app.Activity
import android.content.Context
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseOpenAd
import com.common.ads.ad.StatisticAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Google app-open ad.
 */
class OpAdGG(private val context: Context, private val adId: String) : BaseOpenAd() {
    private var appOpenAd: AppOpenAd? = null

    override fun loadAd() {
        StatisticAd.request()
        AppOpenAd.load(context, adId, AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    StatisticAd.load()
                    // Stored before the listener hears onAdLoaded, so a show called from that
                    // callback finds the ad.
                    appOpenAd = ad
                    adListener?.onAdLoaded()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    adListener?.onAdFailedToLoad(AdException(error.message))
                }
            })
    }

    override fun show(activity: Activity) {
        // Read into a local, so clearing the field below does not lose the ad being shown.
        val ad = appOpenAd
        if (ad == null) {
            adListener?.onAdClosed()
            return
        }
        // An app-open ad is shown once.
        appOpenAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                StatisticAd.show()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // A failed show ends the same way as a close, so the caller's flow goes on.
                adListener?.onAdClosed()
            }

            override fun onAdDismissedFullScreenContent() {
                adListener?.onAdClosed()
            }
        }
        ad.show(activity)
    }
}
