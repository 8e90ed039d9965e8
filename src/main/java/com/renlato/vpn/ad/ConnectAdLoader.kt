package com.renlato.vpn.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.common.ads.ad.Ad
import com.common.ads.ad.RewardedAdGG

open class ConnectAdLoader(val context: Context) {
    private var waiter: AdLoadWaiter? = null
    val handler = Handler(Looper.getMainLooper())
    fun connected(ok: Runnable) {
        waiter?.cancel()
        // Connect waits for both the interstitial and the rewarded load, or for the three-second
        // fallback in AdLoadWaiter.
        waiter = AdLoadWaiter(handler, AdLoadWaiter.state_all) {
            ok.run()
        }
        // 加载插屏广告
        DcAd.load(context, Ad.selectAd(Ad.connectOrDisconnectAds)) {
            // waiter is read when this callback fires, so it reaches whichever AdLoadWaiter is
            // current at that moment.
            waiter?.dcCall()
        }
        // 加载激励广告
        val rewardAd = Ad.selectAd(Ad.rewardAds)
        RewardedAdGG.load(context, rewardAd?.pos_id) {
            waiter?.reCall()
        }
    }

    fun cancel() {
        waiter?.cancel()
    }

    fun disconnect(ok: Runnable) {
        waiter?.cancel()
        // Disconnect waits only for the interstitial load.
        waiter = AdLoadWaiter(handler, AdLoadWaiter.state_dc) {
            ok.run()
        }
        // 加载插屏广告
        DcAd.load(context, Ad.selectAd(Ad.connectOrDisconnectAds)) {
            waiter?.dcCall()
        }
    }
}
