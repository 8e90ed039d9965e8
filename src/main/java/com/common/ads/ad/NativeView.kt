/*
 * Frame layout that loads one native ad from either the Google Mobile Ads SDK or the Facebook
 * Audience Network SDK and renders it inside itself. A caller picks the network through show,
 * which for Google inflates one of two template layouts chosen by the dark-background attribute
 * and for Facebook adds a NativeAdLayout container, then starts the load. Load callbacks make the
 * view visible, bind the ad to the template or to the Facebook layout in inflateAd, and report
 * request, load, show and click events to StatisticAd or StatisticAdFb. Failed loads are retried
 * after two seconds from one shared retry budget, and destroy releases whichever ads were kept.
 */
package com.common.ads.ad

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import com.common.ads.R
import com.common.ads.nativeview.TemplateViewSmall
import com.common.ads.nativeview.TemplateViewSmall2
import com.common.infrastructure.T
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) , LifecycleObserver{
    /**
     * Kept so destroy can release the latest ad; each retry or new load replaces the reference.
     */
    private var fbNativeAd: NativeAd? = null
    private var ggNativeAd: UnifiedNativeAd? = null

    private var darkBg: Boolean = false

    init {
        // Read once at construction from the gnt_dark_bg attribute, defaulting to false; it picks
        // both the template layout and the template view lookup in ggAd.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.NativeView, 0, 0)
        darkBg = attributes.getBoolean(R.styleable.NativeView_gnt_dark_bg, false)
        attributes.recycle()
    }


    fun show(type: String, adId: String, unitId: String="") {
        // Only "google" and "FB" start a load; any other type string does nothing.
        when (type) {
            "google" -> {
                ggAd(adId)
            }
            "FB" -> {
                fbAd(adId)
            }
        }

    }

    fun ggAd(adId: String) {
        val target =
                if (darkBg) {
                    // With a parent given and no attach flag, inflate attaches the template to
                    // this view and returns this view, so target is the NativeView itself.
                    LayoutInflater.from(context).inflate(R.layout.ad_gg_template_small, this)
                }else{
                    LayoutInflater.from(context).inflate(R.layout.ad_gg_template_small2, this)
                }
        val  layoutParams = target.layoutParams
        // Fixes the height to 170 dp in pixels; at density 2.75 dip2px gives 170 × 2.75 + 0.5 =
        // 468 px.
        layoutParams.height = context.dip2px(170F)
        StatisticAd.request()
        T.log("native_ad: request")
        if (darkBg) {
            // The id looked up must match the template inflated above: templateSmall for the dark
            // layout, templateSmall2 otherwise; if it is not found, no load is started.
            findViewById<TemplateViewSmall>(R.id.templateSmall)?.let { GGAd(adId,it) }
        }else {
            findViewById<TemplateViewSmall2>(R.id.templateSmall2)?.let { GGAd(adId,it) }
        }
    }

    /**
     * Builds a fresh AdLoader on each attempt, so a retry re-requests with the same unit id and
     * template; the delivered ad replaces ggNativeAd and is bound to the template.
     */
    fun GGAd(adId: String,template: TemplateViewSmall) {

        val adLoader: AdLoader = AdLoader.Builder(context, adId)
                .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                    StatisticAd.show()
                    T.log("native_ad: show")

                    ggNativeAd = unifiedNativeAd
                    visibility = View.VISIBLE
                    template.setNativeAd(unifiedNativeAd)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError?) {
                        T.log("native_ad: error: ${error?.message}")
                        // count is shared by both GGAd overloads and FBAd. Starting at 2, the
                        // first failure drops it to 1 and retries, the second drops it to 0 and
                        // retries, and the third returns without retrying.
                        if (count <= 0) return
                        count--
                        Handler(Looper.getMainLooper()).postDelayed({
                            GGAd(adId,template)
                        }, 2000L)
                    }

                    override fun onAdLoaded() {
                        StatisticAd.load()
                        T.log("native_ad: loaded")
                    }

                    override fun onAdOpened() {
                    }

                    override fun onAdClicked() {
                        StatisticAd.click()
                        // After the click is recorded, the whole view is hidden when
                        // StatisticAd.isAvailable returns false.
                        if (!StatisticAd.isAvailable()) {
                            visibility = View.GONE
                        }
                    }
                })
                .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    // Retries left after a failed ad load
    internal var count = 2
    /**
     * Same flow as the overload above, for the light template; its retry Handler is bound to the
     * looper of the thread running the failure callback rather than explicitly to the main one.
     */
    fun GGAd(adId: String,template: TemplateViewSmall2) {

        val adLoader: AdLoader = AdLoader.Builder(context, adId)
            .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                StatisticAd.show()
                T.log("native_ad: show")

                ggNativeAd = unifiedNativeAd
                visibility = View.VISIBLE
                template.setNativeAd(unifiedNativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError?) {
                    T.log("native_ad: error: ${error?.message}")
                    if (count <= 0) return
                    count--
                    Handler().postDelayed({
                        GGAd(adId,template)
                    }, 2000L)
                }

                override fun onAdLoaded() {
                    StatisticAd.load()
                    T.log("native_ad: loaded")
                }

                override fun onAdOpened() {
                }

                override fun onAdClicked() {
                    StatisticAd.click()
                    if (!StatisticAd.isAvailable()) {
                        visibility = View.GONE
                    }
                }
            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun fbAd(adId: String) {
        // The container gets the native_ad_container id that inflateAd later looks up and fills,
        // so it must be added before FBAd's load callback fires.
        val adView = NativeAdLayout(context)
        adView.id = R.id.native_ad_container
        addView(adView)
        T.log("FB -> native_ad: request")
        StatisticAdFb.request()
        FBAd(adId)
    }

    internal fun FBAd(adId: String) {
        val nativeAd = NativeAd(context, adId)
        // Stored before loading so destroy can release it even if the load never completes.
        fbNativeAd = nativeAd
        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig()
                .withAdListener(object : NativeAdListener {
                    override fun onError(ad: Ad, adError: AdError) {
                        T.log("FB -> native_ad: error: ${adError.errorMessage}")
                        // Draws on the same count as the Google retries, so failures across both
                        // networks share one budget.
                        if (count <= 0) return
                        count--
                        Handler().postDelayed({
                            FBAd(adId)
                        }, 2000L)
                    }

                    override fun onAdLoaded(ad: Ad) {
                        StatisticAdFb.load()
                        // The load counter is bumped before this check, but only the ad created in
                        // this call is shown; callbacks for any other ad stop here.
                        if (nativeAd != ad) return
                        T.log("FB -> native_ad: loaded")
                        visibility = View.VISIBLE
                        // The view's context must be an Activity, since inflateAd uses it for the
                        // layout inflater and the AdOptionsView.
                        inflateAd(this@NativeView.context as Activity, nativeAd)
                        StatisticAdFb.show()
                    }

                    override fun onAdClicked(ad: Ad) {
                        StatisticAdFb.click()
                        // Hides the whole view when StatisticAdFb.isAvailable returns false after
                        // the click is recorded.
                        if (!StatisticAdFb.isAvailable()) {
                            visibility = View.GONE
                        }
                        Log.e(TAG, "Native ad clicked!")
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        Log.e(TAG, "Native ad impression logged!")
                    }

                    override fun onMediaDownloaded(ad: Ad) {
                        if (nativeAd != ad) return
                        T.log("FB -> native_ad: onMediaDownloaded")
                    }
                }).build()
        )
    }
    fun destroy(){
        // Either ad is null when that network was never used; the ?. calls skip it.
        fbNativeAd?.destroy()
        ggNativeAd?.destroy()
    }

    /**
     * Populates a [NativeAdLayout] with ad data.
     *
     * @param nativeAd the ad to be shown.
     */
    internal fun inflateAd(activity: Activity, nativeAd: NativeAd) {
        T.log("FB -> native_ad: show")
        // Detaches views registered by any earlier call before the new layout is registered for
        // interaction below.
        nativeAd.unregisterView()
        // The lookup searches only this view, so each NativeView fills its own container.
        val adView: NativeAdLayout = findViewById(R.id.native_ad_container)
        val inflater = LayoutInflater.from(activity)
        // Inflated with attachToRoot false and then added explicitly, so adNativeFb is the ad
        // layout itself and not the container.
        val adNativeFb = inflater.inflate(R.layout.ad_native_fb, adView, false) as LinearLayout
        adView.addView(adNativeFb)
        val adChoicesContainer: LinearLayout = adNativeFb.findViewById(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(activity, nativeAd, adView)
        // Clearing first keeps only one AdOptionsView in the choices container.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)
        val nativeAdIcon:MediaView = adNativeFb.findViewById(R.id.native_ad_icon)
        val nativeAdTitle:TextView = adNativeFb.findViewById(R.id.native_ad_title)
        val nativeAdMedia:MediaView = adNativeFb.findViewById(R.id.native_ad_media)
        val nativeAdSocialContext:TextView = adNativeFb.findViewById(R.id.native_ad_social_context)
        val nativeAdBody:TextView = adNativeFb.findViewById(R.id.native_ad_body)
        val sponsoredLabel:TextView = adNativeFb.findViewById(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction:Button = adNativeFb.findViewById(R.id.native_ad_call_to_action)
        nativeAdTitle.text = nativeAd.getAdvertiserName()
        nativeAdBody.text = nativeAd.getAdBodyText()
        nativeAdSocialContext.text = nativeAd.getAdSocialContext()
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE)
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction())
        sponsoredLabel.text = nativeAd.getSponsoredTranslation()
        // Only the title and the call-to-action button are passed as clickable; the media and icon
        // views are registered separately in the call below.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        nativeAd.registerViewForInteraction(
                adNativeFb, nativeAdMedia, nativeAdIcon, clickableViews
        )
    }

    fun Context.dip2px(dipValue: Float): Int {
        val scale = this.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 instead of 4.
        return (dipValue * scale + 0.5f).toInt()
    }
    companion object {
        private const val TAG = "NativeView"
    }
}
