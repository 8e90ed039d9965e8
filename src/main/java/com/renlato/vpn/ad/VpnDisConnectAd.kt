/*
 * Keeps one interstitial ad in a shared field. load builds that ad from a position through
 * Ad.interAd and starts loading it with a listener that only logs. show displays it and swaps in a
 * listener that shows it again once loading completes.
 */
package com.renlato.vpn.ad

import android.content.Context
import com.common.ads.Position
import com.common.ads.ad.Ad
import com.common.ads.ad.AdCallback
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseInterAd
import com.common.infrastructure.T

object VpnDisConnectAd {
    var ad: BaseInterAd? = null

    fun load(context: Context, position: Position?) {
        T.log("load inter ad -> $position")
        position ?: return
        val interAd = Ad.interAd(position.unit_id)
        // Returns without building when the position's adv has no factory, so any earlier ad stays
        // in the field.
        val block = interAd[position.adv] ?: return
        ad = block.invoke(context.applicationContext, position.pos_id)
        ad?.setAdListener(
            object : AdCallback {
                override fun onAdClosed() {
                    T.log("close inter ad")
                }

                override fun onAdFailedToLoad(ex: AdException?) {
                    T.log("error: ${ex?.message}")
                }

                override fun onAdLoaded() {
                    T.log("loaded inter ad")
                }
            }
        )
        ad?.loadAd()
    }

    fun show() {
        T.log("show inter ad: $ad")
        ad?.show()
        ad?.setAdListener(
            object : AdCallback {
                override fun onAdClosed() {
                    T.log("close inter ad")
                }

                override fun onAdFailedToLoad(ex: AdException?) {
                    T.log("error: ${ex?.message}")
                }

                override fun onAdLoaded() {
                    // The log runs only when the left side yields null, as when ad is null.
                    ad?.show() ?: T.log("loaded inter ad")
                }
            }
        )
    }
}
