/*
 * Holds ad unit id constants and process-wide mutable flags in a companion object. user_timeout is
 * observable LiveData starting at 10.
 */
package com.renlato.vpn.ad

import androidx.lifecycle.MutableLiveData

class Constant {
    companion object {
        const val interstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        const val openId = "YOUR_OPEN_AD_UNIT_ID"
        const val nativeId = "YOUR_NATIVE_AD_UNIT_ID"
        var showAd = false

        var user_timeout = MutableLiveData(10)

        var changeServer = false;
    }
}
