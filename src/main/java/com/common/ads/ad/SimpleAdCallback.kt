package com.common.ads.ad

/**
 * AdCallback with empty defaults, so callers override only what they need.
 */
open class SimpleAdCallback : AdCallback {
    override fun onAdLoaded() {}

    override fun onAdFailedToLoad(ex: AdException?) {}

    override fun onAdClosed() {}
}
