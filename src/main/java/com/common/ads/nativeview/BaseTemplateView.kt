package com.common.ads.nativeview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.common.ads.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * A Google native ad template: inflates layout (a UnifiedNativeAdView holding gnt_headline,
 * gnt_body and gnt_cta) and shows an ad in it. Taps on those views are the ad's clicks.
 */
abstract class BaseTemplateView(context: Context, attrs: AttributeSet?, layout: Int) :
    FrameLayout(context, attrs) {
    private val adView: UnifiedNativeAdView
    private val headline: TextView
    private val body: TextView
    private val callToAction: Button

    init {
        LayoutInflater.from(context).inflate(layout, this)
        adView = findViewById(R.id.gnt_native_ad_view)
        headline = findViewById(R.id.gnt_headline)
        body = findViewById(R.id.gnt_body)
        callToAction = findViewById(R.id.gnt_cta)
        adView.setHeadlineView(headline)
        adView.setBodyView(body)
        adView.setCallToActionView(callToAction)
    }

    fun setNativeAd(ad: UnifiedNativeAd) {
        headline.text = ad.headline
        body.text = ad.body
        callToAction.text = ad.callToAction
        adView.setNativeAd(ad)
    }
}
