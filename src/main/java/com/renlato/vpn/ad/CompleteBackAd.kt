/*
 * Holds one interstitial in a singleton, loaded through the Ad registry's factory and shown on
 * demand. load stores the new ad and attaches a log-only listener. show displays the stored ad at
 * once, then swaps in a listener that shows it when loading finishes.
 */
package com.renlato.vpn.ad

import android.content.Context
import com.common.ads.Position
import com.common.ads.ad.Ad
import com.common.ads.ad.AdCallback
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseInterAd
import com.common.infrastructure.T

object CompleteBackAd {
    var ad: BaseInterAd? = null
    fun load(context: Context,position: Position?) {
        T.log("load inter ad -> $position")
        // A null position or no factory for p.adv leaves the earlier ad in place.
        position?.let { p ->
            Ad.interAd(p.unit_id)[p.adv]?.let { factory ->
                val ad = factory.invoke(context.applicationContext, p.pos_id)
                this.ad = ad
                ad?.setAdListener(object : AdCallback {
                    override fun onAdClosed() {
                        T.log("close inter ad")
                    }

                    override fun onAdFailedToLoad(ex: AdException?) {
                        T.log("error: ${ex?.message}")
                    }

                    override fun onAdLoaded() {
                        T.log("loaded inter ad")
                    }
                })
                ad?.loadAd()
            }
        }
    }


    /**
     * The show call runs whether or not loading has finished. Close and failure events under the
     * swapped listener still only log.
     */
    fun show() {
        T.log("show inter ad: ${this.ad}")
        this.ad?.let { i ->
            i.show()
        }

        // If the ad was not ready yet, show it as soon as it finishes loading
        this.ad?.setAdListener(object : AdCallback {
            override fun onAdClosed() {
                T.log("close inter ad")
            }

            override fun onAdFailedToLoad(ex: AdException?) {
                T.log("error: ${ex?.message}")
            }

            override fun onAdLoaded() {
                // Reads the object's field when the callback fires, so if load has since stored a
                // newer ad, that ad is shown instead of the one this listener is attached to.
                val current = ad
                if (current != null) {
                    current.show()
                } else {
                    T.log("loaded inter ad")
                }
            }
        })
    }
}
