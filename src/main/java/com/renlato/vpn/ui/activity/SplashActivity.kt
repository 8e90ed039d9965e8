/*
 * Decides at launch whether to show an open-app ad before moving on to HomeActivity. fetchSplashAD
 * observes the SplashViewModel's ad switch, ad positions and config. The switch sets the shared
 * Constant.showAd flag and, when ads are on, waits for the positions before calling showAd. showAd
 * picks a position, builds the matching ad and races its load against a three-second timer, with a
 * one-shot flag letting only the first of the two act. Leaving the splash goes through
 * actionToHome.
 */
package com.renlato.vpn.ui.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.activity.viewModels

import com.base.vpn.R
import com.common.ads.ad.Ad
import com.common.ads.ad.AdCallback
import com.common.ads.ad.AdException
import com.common.ads.ad.BaseOpenAd
import com.common.ads.ad.Constant
import com.common.ads.ad.StatisticAd
import com.common.ads.ad.facebook.OpAdFBInter
import com.common.ads.ad.google.OpAdGG
import com.common.ads.ad.google.OpAdGGInter
import com.facebook.FacebookSdk
import com.renlato.vpn.Config
import com.renlato.vpn.ad.Constant as AppConstant
import com.renlato.vpn.ui.base.ImmersiveActivity
import com.renlato.vpn.ui.mv.SplashViewModel
import com.renlato.vpn.utils.StatusBar
import com.renlato.vpn.utils.Utils

/**
 * 启动页仅用于拉取配置与广告展示；展示完成后跳转 [HomeActivity], 返回键不会回到本页。
 */
class SplashActivity : ImmersiveActivity() {
    private lateinit var openAd: BaseOpenAd
    private val handler = Handler(Looper.getMainLooper())
    val model: SplashViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBar.darkMode(this)
        setContentView(R.layout.splash_activity)
        Log.d("fb", "load fb sdk: ${FacebookSdk.getSdkVersion()}")
        fetchSplashAD()
    }

    private fun fetchSplashAD() {
        // 获取广告总开关
        model.adSwitch.observe(this) {
            // A null switch or any value other than 1 turns ads off globally.
            Constant.showAd = it?.ad == 1

            if (!Constant.showAd) {
                // 不展示任何广告
                showAd()
            } else {
                model.adHolder.observe(this) {
                    // Positions are registered with Ad.deal before showAd, so Ad.selectAd can
                    // choose from them; null data registers an empty map.
                    val pos = it?.pos ?: emptyMap()
                    Ad.deal(pos)
                    // 处理打开app的广告
                    showAd()
                }
            }
        }

        // 获取广告配置的其他参数
        model.adConfig.observe(this) {
            if (it != null) {
                // Only non-null limits overwrite the StatisticAd counters, so fields missing from
                // the config keep their earlier values.
                it.google_show_count?.let { max -> StatisticAd.show_count_max = max }
                it.google_click_count?.let { max -> StatisticAd.click_count_max = max }
                it.fb_show_count?.let { max -> StatisticAd.show_count_max_fb = max }
                it.fb_click_count?.let { max -> StatisticAd.click_count_max_fb = max }
                it.user_timeout?.let { timeout -> AppConstant.user_timeout.value = timeout }
                Config.appConfig = it
            }
        }
    }

    // 展示广告
    internal fun showAd() {
        if (!Constant.showAd) {
            actionToHome()
            return
        }

        // With no selectable open-ad position, the user goes straight home.
        val pos = Ad.selectAd(Ad.openAds)
        if (pos != null) {
            val adFactories = mapOf<String, (Context, String) -> BaseOpenAd>(
                "google-1" to { activity, id -> OpAdGG(activity, id) },
                "google-3" to { activity, id -> OpAdGGInter(activity, id)},
                "FB-3" to { activity, id -> OpAdFBInter(activity, id) })

            // The key joins network and type, e.g. adv "google" with ad_type 3 gives "google-3",
            // which maps to OpAdGGInter; any other combination goes home.
            val adType = "${pos.adv}-${pos.ad_type}"
            val adFactory = adFactories.get(adType)

            if (adFactory != null) {
                openAd = adFactory(this, pos.pos_id)
            } else {
                actionToHome()
                return
            }
        } else {
            actionToHome()
            return
        }

        // 仅第一次调用返回 true：广告加载完成与超时跳转只会执行其一
        var first = true
        val once = {
            if (first) {
                first = false
                true
            } else {
                false
            }
        }
        openAd.setAdListener(object : AdCallback {
            override fun onAdFailedToLoad(error: AdException?) {
                // A failed load does not navigate; the timeout below moves the user on.
                Log.e("TAG", "load failed - error: ${error?.message}")
            }

            override fun onAdLoaded() {
                // If the timer already fired and sent the user home, a late load is not shown.
                if (!once.invoke()) return
                openAd.show(this@SplashActivity)
            }

            override fun onAdClosed() {
                // Once a shown ad is dismissed, the user continues home.
                actionToHome()
            }
        })
        openAd.loadAd()

        // After 3000 ms, if no ad has loaded yet, the timer claims the one-shot flag and goes
        // home.
        handler.postDelayed({
            if (once()) actionToHome()
        }, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A user who left the splash is not taken home by the fallback.
        handler.removeCallbacksAndMessages(null)
    }

    private fun actionToHome() {
        Utils.startActivity(this, HomeActivity::class.java)
        finish()
    }
}
