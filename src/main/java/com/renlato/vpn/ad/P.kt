package com.renlato.vpn.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.common.ads.ad.Ad
import com.common.ads.ad.RewardedAdGG

open class P(val context: Context) {
    private var v: V? = null
    val handler = Handler(Looper.getMainLooper())
    fun connected(ok: Runnable) {
        v?.cancel()
        // Connect waits for both the interstitial and the rewarded load, or for the three-second
        // fallback in V.
        v = V(handler, V.state_al) {
            ok.run()
        }
        // 加载插屏广告
        DcAd.load(context, Ad.selectAd(Ad.connectOrDisconnectAds)) {
            // v is read when this callback fires, so it reaches whichever V is current at that
            // moment.
            v?.dcCall()
        }
        // 加载激励广告
        val rewardAd = Ad.selectAd(Ad.rewardAds)
        RewardedAdGG.load(context, rewardAd?.pos_id) {
            v?.reCall()
        }
    }

    fun cancel() {
        v?.cancel()
    }

    fun disconnect(ok: Runnable) {
        v?.cancel()
        // Disconnect waits only for the interstitial load.
        v = V(handler, V.state_dc) {
            ok.run()
        }
        // 加载插屏广告
        DcAd.load(context, Ad.selectAd(Ad.connectOrDisconnectAds)) {
            v?.dcCall()
        }
    }
}
