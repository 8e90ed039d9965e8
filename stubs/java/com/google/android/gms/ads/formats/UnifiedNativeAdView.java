/* Stand-in for Google Mobile Ads SDK: UnifiedNativeAdView, the container of a native ad's views.
 * setNativeAd makes taps on the headline, body and call-to-action views the ad's clicks. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        for (View view : new View[]{headlineView, bodyView, callToActionView}) {
            if (view != null) view.setOnClickListener(v -> ad.performClick(null));
        }
    }
}
