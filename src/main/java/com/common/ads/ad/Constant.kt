package com.common.ads.ad

object Constant {
    /**
     * The ad switch from the config server; no ad is shown while it is false.
     */
    var showAd = false
}
