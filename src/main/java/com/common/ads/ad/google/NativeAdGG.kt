/*
 * Loads a Google native ad into a template view inflated into the given container, and reports
 * request, load, show, click and failure to StatisticAd and to the inherited callback. show
 * inflates the layout, then builds an AdLoader whose native-ad handler stores the ad, makes the
 * container visible and fills the template. Its listener handles failure, load and click events.
 * destroy releases the stored ad on an ON_DESTROY event, if this object observes a lifecycle.
 */
package com.common.ads.ad.google

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import com.common.ads.R
import com.common.ads.ad.AdException
import com.common.ads.ad.StatisticAd
import com.common.ads.ad.base.BaseNativeAd
import com.common.ads.nativeview.TemplateView
import com.common.infrastructure.T
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd

@SuppressLint("InflateParams")
class NativeAdGG(
    @SuppressLint("StaticFieldLeak") val context: Context,
    val adId: String,
) : BaseNativeAd() {

    private var ggNativeAd: UnifiedNativeAd? = null

    override fun show(container: ViewGroup) {

    // Passing container as the root attaches the layout to it, which lets findViewById below find
    // the template.
    LayoutInflater.from(context).inflate(R.layout.ad_gg_template_view, container)

        StatisticAd.request()

        T.log("native_ad: request")

        container.findViewById<TemplateView>(R.id.template).apply {
            val adLoader = AdLoader.Builder(context, adId)
                .forUnifiedNativeAd { ad: UnifiedNativeAd ->
                    StatisticAd.show()
                    T.log("native_ad: show")
                    // Kept so that destroy can release it later.
                    ggNativeAd = ad
                    container.visibility = View.VISIBLE
                    setNativeAd(ad)
                    callback.onShow()
                }.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError?) {
                        // The error or its message may be null; AdException then gets null.
                        callback.onError(AdException(error?.message))
                    }

                    override fun onAdLoaded() {
                        StatisticAd.load()
                        callback.onLoaded()
                    }

                    override fun onAdClicked() {
                        StatisticAd.click()
                        // A click hides the whole container when StatisticAd.isAvailable() returns
                        // false.
                        if (!StatisticAd.isAvailable()){
                            container.visibility = View.GONE
                        }
                    }
                }).build()
            // Loading is asynchronous, so the handlers above run after show has returned.
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        ggNativeAd?.destroy()
    }
}
