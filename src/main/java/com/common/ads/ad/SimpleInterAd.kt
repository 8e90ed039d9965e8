/*
 * Keeps one interstitial ad and starts loading it for a Position unless the held ad is loaded or
 * still loading; show passes through to the held ad and does nothing when none exists.
 */
package com.common.ads.ad

import android.content.Context
import com.common.ads.Position
import com.common.infrastructure.T

object SimpleInterAd {
    var ad: BaseInterAd? = null

    fun load(context: Context, position: Position?){
        if (position == null) return
        if (ad != null && ad!!.isLoaded()) return
        if (ad != null && ad!!.isLoading()) return
        T.log("load inter ad -> $position")
        val func = Ad.interAd(position.unit_id)[position.adv] ?: return
        ad = func(context.applicationContext, position.pos_id)
        ad?.loadAd()
    }

    fun show() {
        T.log("show")
        ad?.show()
    }
}
