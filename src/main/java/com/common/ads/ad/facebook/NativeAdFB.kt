/*
 * Loads a Facebook Audience Network native ad when show is called and renders it into the given
 * container. show adds a NativeAdLayout root, records a request and starts the load. On success
 * the listener reports loaded, makes the container visible, inflates the ad into the root and
 * reports shown, recording statistics along the way. Errors reach callback.onError. Clicks are
 * counted and hide the container once StatisticAdFb.isAvailable() is false. destroy releases the
 * ad on lifecycle destroy when this object is registered as an observer.
 */
package com.common.ads.ad.facebook

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.common.ads.R
import com.common.ads.ad.AdException
import com.common.ads.ad.StatisticAdFb
import com.common.ads.ad.base.BaseNativeAd
import com.common.infrastructure.T
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener

class NativeAdFB(val context: Context, val adId: String) : BaseNativeAd() {
    /**
     * Created once per instance, so every show call loads into this same NativeAd, and the
     * listener's identity checks compare against it.
     */
    val nativeAd = NativeAd(context, adId)

    override fun show(container: ViewGroup) {
        // Each call adds a new root to container, so calling show twice leaves two roots in it.
        val root = NativeAdLayout(context).apply { setId(R.id.native_ad_container) }
        container.addView(root)
        T.log("FB -> native_ad: request")
        StatisticAdFb.request()
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                if (nativeAd != ad) return
                T.log("FB -> native_ad: onMediaDownloaded")
            }

            override fun onError(ad: Ad, adError: AdError) {
                T.log("FB -> native_ad: error: ${adError.errorMessage}")
                callback.onError(AdException(adError.errorMessage))
            }

            override fun onAdLoaded(ad: Ad) {
                // Counted before the identity check, so a load event for another ad is still
                // counted.
                StatisticAdFb.load()
                if (nativeAd != ad) return
                T.log("FB -> native_ad: loaded")
                callback.onLoaded()
                container.setVisibility(View.VISIBLE)
                // The cast requires the context passed to the constructor to be an Activity.
                inflateAd(context as Activity, nativeAd, root)
                StatisticAdFb.show()
                callback.onShow()
            }

            override fun onAdClicked(ad: Ad) {
                StatisticAdFb.click()
                // Once the statistics report no availability, the whole container is hidden after
                // the click.
                if (!StatisticAdFb.isAvailable()){
                    container.setVisibility(View.GONE)
                }
            }

            override fun onLoggingImpression(ad: Ad) {}
        }
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build())
    }

    /**
     * Runs only if this instance was added to a lifecycle as an observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        nativeAd.destroy()
    }

    private fun inflateAd(activity: Activity, nativeAd: NativeAd, root: NativeAdLayout) {
        T.log("FB -> native_ad: show")
        // Drops any earlier view registration before the new layout is registered at the end of
        // this method.
        nativeAd.unregisterView()
        val adView =  LayoutInflater.from(activity).inflate(R.layout.ad_native_fb, root, false) as LinearLayout
        root.addView(adView)
        val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adChoicesView: AdOptionsView =
            AdOptionsView(activity, nativeAd, root)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adChoicesView, 0)
        val nativeAdIcon = adView.findViewById<MediaView>(R.id.native_ad_icon)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility =
            if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation
        // Only the title and the call-to-action button are listed as clickable; the media and icon
        // views are passed separately to registerViewForInteraction.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews)
    }
}
