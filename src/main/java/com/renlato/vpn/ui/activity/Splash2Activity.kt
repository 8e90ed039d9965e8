/*
 * Splash screen that may show an app-open ad and then finishes. On the first resume showAd picks
 * an ad Position, builds the ad from a factory keyed by advertiser and ad type, and starts loading
 * it. The load races a 3 second timer, and the shared once() lets only the first of the two act.
 * running records whether the activity is in the foreground, so a loaded ad is shown only then.
 * Closing the ad, the timer winning, or having no usable ad all end in actionToHome.
 */
package com.renlato.vpn.ui.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.base.vpn.R
import com.common.ads.Position
import com.common.ads.ad.Ad
import com.common.ads.ad.AdCallback
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseOpenAd
import com.common.ads.ad.Constant
import com.common.ads.ad.facebook.OpAdFBInter
import com.common.ads.ad.google.OpAdGG
import com.common.ads.ad.google.OpAdGGInter
import com.renlato.vpn.ui.base.ImmersiveActivity
import com.renlato.vpn.utils.StatusBar

class Splash2Activity : ImmersiveActivity() {
    /**
     * True from onResume to onPause; onAdLoaded checks it before showing.
     */
    var running = true
    private lateinit var openAd: BaseOpenAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBar.darkMode(this)
        setContentView(R.layout.splash_activity)
    }

    private fun showAd() {
        if (!Constant.showAd) {
            actionToHome()
            return
        }
        val position: Position? = Ad.selectAd(Ad.openAds)
        if (position != null) {
            // The key is "adv-ad_type": adv "google" with ad_type 3 gives "google-3" and
            // OpAdGGInter; any other pair finds no factory and falls through to actionToHome.
            val factories = mapOf<String, (Context, String) -> BaseOpenAd>(
                "google-1" to { context, id -> OpAdGG(context, id) },
                "google-3" to { context, id -> OpAdGGInter(context, id) },
                "FB-3" to { context, id -> OpAdFBInter(context, id) }
            )
            val factory = factories["${position.adv}-${position.ad_type}"]
            if (factory != null) {
                openAd = factory(this, position.pos_id)
                // If the ad loads at 2 s, once() returns true and it is shown, and the timer at 3
                // s gets false and does nothing; if the timer fires first, the screen closes and a
                // later load gets false.
                var firstRun = true
                // returns true only on the first call
                val once = {
                    firstRun.also {
                        firstRun = false
                    }
                }
                openAd.adListener = object : AdCallback {
                    override fun onAdLoaded() {
                        if (once() && running) {
                            openAd.show(this@Splash2Activity)
                        }
                    }

                    override fun onAdClosed() {
                        actionToHome()
                    }

                    override fun onAdFailedToLoad(error: AdException?) {
                        // A failure only logs; the 3 second timer still closes the screen.
                        Log.e("TAG", "load failed - error: " + error?.message)
                    }
                }
                openAd.loadAd()
                Handler(Looper.getMainLooper()).postDelayed({
                    if (once()) {
                        actionToHome()
                    }
                }, 3000)
                // Returning here skips the fallback so the screen stays open until the ad or the
                // timer acts.
                return
            }
        }
        actionToHome()
    }

    override fun onResume() {
        super.onResume()
        running = true
        // Runs on the first resume only, so the resume after the open ad closes loads no other ad.
        if (!::openAd.isInitialized) showAd()
    }

    override fun onPause() {
        super.onPause()
        running = false
    }

    private fun actionToHome() {
        finish()
    }
}
