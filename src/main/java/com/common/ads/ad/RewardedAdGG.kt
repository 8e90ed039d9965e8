/*
 * Holds at most one Google rewarded ad in a process-wide singleton and shows it on demand. load
 * requests an ad only when a unit id is given and none is held. In those two cases it runs the
 * runnable at once; otherwise it runs it after a successful load. show runs closeRun at once when
 * nothing is held. Otherwise it displays the ad, passes an earned reward to rewardRun, and drops
 * the held ad when the ad is dismissed or fails to show, so the next load fetches a new one.
 */
package com.common.ads.ad

import android.app.Activity
import android.content.Context
import com.common.infrastructure.T
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object RewardedAdGG {
    /**
     * Null means no ad is ready; a successful load sets it, and the end of a shown ad clears it.
     */
    private var mRewardedAd: RewardedAd? = null
    var reward = false
    var close = true

    fun isLoaded(): Boolean {
        return mRewardedAd != null
    }

    fun load(context: Context, unitId: String? = "ca-app-pub-3940256099942544/5224354917", runnable:Runnable) {
        if (unitId == null) {
            runnable.run()
            return
        }
        // A held ad is kept rather than replaced, so the runnable sees isLoaded() as true.
        if (mRewardedAd != null) {
            runnable.run()
            return
        }
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(context, unitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                T.log("Reward Error: ${loadAdError.message}")
                mRewardedAd = null
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                T.log("Reward: loaded")
                mRewardedAd = rewardedAd
                runnable.run()
            }
        })
    }

    /**
     * closeRun runs immediately when no ad is held, or later when the shown ad is dismissed or
     * fails to show.
     * rewardRun runs when the user earns the reward.
     */
    fun show(activity: Activity, rewardRun: Runnable, closeRun: Runnable) {
        if (mRewardedAd == null) {
            closeRun.run()
            return
        }
        T.log("Reward: show")
        mRewardedAd?.show(
            activity,
            OnUserEarnedRewardListener { rewardItem ->
                T.log("Reward: success~!")
                rewardRun.run()
            })
        // Dismissal and show failure both run closeRun before dropping the ad, so isLoaded() still
        // reports true inside closeRun.
        mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                closeRun.run()
                mRewardedAd = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                closeRun.run()
                mRewardedAd = null
            }
            override fun onAdShowedFullScreenContent() {

            }
        }
    }
}
