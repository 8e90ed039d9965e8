package com.common.ads.ad.facebook

import android.content.Context
import com.common.ads.ad.InterOpenAd

/**
 * Facebook interstitial used as the open ad.
 */
class OpAdFBInter(context: Context, adId: String) : InterOpenAd(InterAdFB(context, adId, adId))
