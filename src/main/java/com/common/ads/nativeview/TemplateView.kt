package com.common.ads.nativeview

import android.content.Context
import android.util.AttributeSet
import com.common.ads.R

/**
 * Medium template on a light background.
 */
class TemplateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseTemplateView(context, attrs, R.layout.ad_gnt_medium)
