/*
 * Base for native ads: subclasses report loaded, error and shown through callback, which relays
 * each event to listener, so events fired before a listener is set are not delivered to it.
 */
package com.common.ads.ad.base

import android.view.ViewGroup
import androidx.lifecycle.LifecycleObserver
import com.common.ads.ad.AdException
import com.common.infrastructure.T

abstract class BaseNativeAd: LifecycleObserver {
    var listener: NativeAdCallback? = null

    val callback = object: NativeAdCallback {
        override fun onLoaded() {
            T.log("$this -> loaded")
            listener?.onLoaded()
        }

        override fun onError(ex: AdException) {
            T.log("$this -> error: ${ex.message}")
            listener?.onError(ex)
        }

        override fun onShow() {
            T.log("$this -> show")
            listener?.onShow()
        }
    }

    abstract fun show(container: ViewGroup)
}
