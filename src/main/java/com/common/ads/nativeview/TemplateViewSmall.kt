package com.common.ads.nativeview

import android.content.Context
import android.util.AttributeSet
import com.common.ads.R

/**
 * Small template on a dark background.
 */
class TemplateViewSmall @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseTemplateView(context, attrs, R.layout.ad_gnt_small)
