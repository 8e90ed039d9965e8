/*
 * Receives a native ad's three events: loaded, failed with an exception, and shown.
 */
package com.common.ads.ad.base

import com.common.ads.ad.AdException

interface NativeAdCallback {
    fun onLoaded()

    fun onError(ex: AdException)

    fun onShow()
}
