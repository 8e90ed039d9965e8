/*
 * Keeps one interstitial plus a pending completion runnable for connect and disconnect. load
 * starts a new ad only when none is loaded or loading. show stores the runnable and installs a
 * listener that shows the ad once loaded and runs the runnable once, on close or load failure.
 * hide drops the runnable and restores a log-only listener, so a late load or close does nothing
 * further.
 */
package com.renlato.vpn.ad

import android.content.Context
import com.common.ads.Position
import com.common.ads.ad.Ad
import com.common.ads.ad.AdCallback
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseInterAd
import com.common.infrastructure.T

object ConnectOrDisAd {
    var ad: BaseInterAd? = null
    /**
     * Set by show and nulled after running or by hide, which makes it run at most once per show.
     */
    private var completeRunnable:Runnable? = null
    fun load(context: Context,position: Position?) {
        // Prevents duplicate requests: a stored ad that is loaded or still loading is kept rather
        // than replaced.
        if (ad?.isLoaded==true||ad?.isLoading==true) return
        T.log("load inter ad -> $position")
        position?.let { p ->
            Ad.interAd(p.unit_id)[p.adv]?.let { factory ->
                val ad = factory.invoke(context.applicationContext, p.pos_id)
                this.ad = ad
                ad.setAdListener(object : AdCallback {
                    override fun onAdClosed() {
                        T.log("close inter ad")
                        completeRunnable?.run()
                        completeRunnable = null
                    }

                    override fun onAdFailedToLoad(ex: AdException?) {
                        T.log("error: ${ex?.message}")
                    }

                    override fun onAdLoaded() {
                        T.log("loaded inter ad")
                    }
                })
                ad.loadAd()
            }
        }
    }



    fun show(r: Runnable) {
        T.log("show inter ad: ${this.ad}")
        // With no stored ad, r is neither stored nor ever run.
        this.ad?.let { i ->
            completeRunnable = r
            // A ready ad shows now. Otherwise the listener below shows it when loading finishes.
            // Either way r runs after it closes, or when loading fails.
            i.setAdListener(object : AdCallback {
                override fun onAdClosed() {
                    T.log("close inter ad")
                    completeRunnable?.run()
                    completeRunnable = null
                }

                override fun onAdFailedToLoad(ex: AdException?) {
                    T.log("error: ${ex?.message}")
                    completeRunnable?.run()
                    completeRunnable = null
                }

                override fun onAdLoaded() {
                    T.log("loaded inter ad")
                    i.show()
                }
            })
            if (i.isLoaded) i.show()
        }
    }



    /**
     * Keeps the ad itself so a later show can still use it. Only the pending runnable and the
     * show-on-load behaviour are dropped.
     */
    public fun hide(){
        completeRunnable = null
        this.ad?.setAdListener(object : AdCallback {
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
    }
}
