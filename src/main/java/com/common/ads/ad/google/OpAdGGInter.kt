package com.common.ads.ad.google

import android.content.Context
import com.common.ads.ad.InterOpenAd

/**
 * Google interstitial used as the open ad.
 */
class OpAdGGInter(context: Context, adId: String) : InterOpenAd(InterAdGG(context, adId, adId))
