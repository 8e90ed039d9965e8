/*
 * Keeps one interstitial in a process-wide singleton. load looks up an ad factory in the Ad
 * registry by the position's unit_id and adv key, builds the ad on the application context,
 * attaches a listener that only logs, and starts loading. show calls show on whichever ad load
 * stored last.
 */
package com.renlato.vpn.ad

import android.content.Context
import com.common.ads.Position
import com.common.ads.ad.Ad
import com.common.ads.ad.AdCallback
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseInterAd
import com.common.infrastructure.T

object ChangeVpnInterAd {
    var ad: BaseInterAd? = null
    fun load(context: Context,position: Position?) {
        T.log("load inter ad -> $position")
        // A null position, or no factory registered for p.adv, leaves any earlier ad stored.
        position?.let { p ->
            Ad.interAd(p.unit_id)[p.adv]?.let { factory ->
                val ad = factory.invoke(context.applicationContext, p.pos_id)
                // Overwrites the earlier ad, so show targets the newest one created.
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


    fun show() {
        T.log("show inter ad: ${ChangeVpnInterAd.ad}")
        ChangeVpnInterAd.ad?.let {
            it.show()
        }
    }
}
