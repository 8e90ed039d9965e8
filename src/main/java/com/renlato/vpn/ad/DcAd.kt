/*
 * Keeps one interstitial and runs a callback once it is ready. load runs the callback at once for
 * a loaded ad. Otherwise it points the stored ad's listener at the callback and, unless that ad is
 * still loading, creates, stores and loads a new ad. show displays the ad only if loaded.
 */
package com.renlato.vpn.ad

import android.content.Context
import com.common.ads.Position
import com.common.ads.ad.Ad
import com.common.ads.ad.BaseInterAd
import com.common.ads.ad.SimpleAdCallback
import com.common.infrastructure.T

object DcAd {
    var ad:BaseInterAd? = null
    fun load(context: Context,position: Position?,runnable:Runnable) {
        T.log("load inter ad -> $position")
        // With a null position the runnable never runs.
        position?.let { p ->
            if(ad?.isLoaded==true){
                runnable.run()
                return
            }
            // Replaces the listener, so only the latest caller's runnable fires when an in-flight
            // load completes.
            ad?.setAdListener(object :SimpleAdCallback(){
                override fun onAdLoaded() {
                    runnable.run()
                }
            })

            if(ad?.isLoading==true){
                return
            }
            Ad.interAd(p.unit_id)[p.adv]?.let{ factory ->
                val newAd = factory.invoke(context.applicationContext, p.pos_id)
                ad = newAd
                newAd.setAdListener(object :SimpleAdCallback(){ override fun onAdLoaded() = runnable.run() })
                newAd.loadAd()
            }
        }
    }


    fun show() {
        ad?.let {
            T.log("show inter ad: $it")
            if(it.isLoaded)
            it.show()
        }
    }
}
