package com.common.ads.nativeview

import android.content.Context
import android.util.AttributeSet
import com.common.ads.R

/**
 * Small template on a light background.
 */
class TemplateViewSmall2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseTemplateView(context, attrs, R.layout.ad_gnt_small2)
