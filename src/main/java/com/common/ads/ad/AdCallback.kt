package com.common.ads.ad

/**
 * Events of a full-screen ad: loaded, failed to load, closed after it was shown.
 */
interface AdCallback {
    fun onAdLoaded()

    fun onAdFailedToLoad(ex: AdException?)

    fun onAdClosed()
}
