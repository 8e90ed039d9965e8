package com.common.ads.ad

import android.app.Activity

/**
 * An interstitial used as the open ad: its events go on to the open ad's listener.
 */
open class InterOpenAd(private val interAd: BaseInterAd) : BaseOpenAd() {
    init {
        interAd.setAdListener(object : AdCallback {
            override fun onAdLoaded() {
                adListener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(ex: AdException?) {
                adListener?.onAdFailedToLoad(ex)
            }

            override fun onAdClosed() {
                adListener?.onAdClosed()
            }
        })
    }

    override fun loadAd() = interAd.loadAd()

    override fun show(activity: Activity) {
        if (interAd.isLoaded) {
            interAd.show()
        } else {
            adListener?.onAdClosed()
        }
    }
}
