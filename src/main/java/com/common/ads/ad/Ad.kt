package com.common.ads.ad

import android.content.Context
import com.common.ads.Position
import com.common.ads.ad.facebook.InterAdFB
import com.common.ads.ad.google.InterAdGG

/**
 * The ad positions of each placement, as dealt from the config server's AdHolderEntity.
 */
object Ad {
    var openAds: List<Position> = emptyList()
    var successAds: List<Position> = emptyList()
    var connectOrDisconnectAds: List<Position> = emptyList()
    var rewardAds: List<Position> = emptyList()
    var connectedNativeAds: List<Position> = emptyList()
    var disServerNative: List<Position> = emptyList()
    var mainNativeAds: List<Position> = emptyList()
    var changeVpnAds: List<Position> = emptyList()

    /**
     * A placement missing from pos gets an empty list.
     */
    fun deal(pos: Map<String, List<Position>>) {
        openAds = pos["open"] ?: emptyList()
        successAds = pos["success"] ?: emptyList()
        connectOrDisconnectAds = pos["connect_or_disconnect"] ?: emptyList()
        rewardAds = pos["reward"] ?: emptyList()
        connectedNativeAds = pos["connected_native"] ?: emptyList()
        disServerNative = pos["dis_server_native"] ?: emptyList()
        mainNativeAds = pos["main_native"] ?: emptyList()
        changeVpnAds = pos["change_vpn"] ?: emptyList()
    }

    /**
     * The first position whose network has not reached today's show or click limit; null if none.
     */
    fun selectAd(list: List<Position>): Position? = list.firstOrNull {
        when (it.adv) {
            "google" -> StatisticAd.isAvailable()
            "FB" -> StatisticAdFb.isAvailable()
            else -> true
        }
    }

    /**
     * Interstitial factories by network (Position.adv); each takes a Context and the network's ad
     * unit id. unitId names the position in the ads' logs.
     */
    fun interAd(unitId: String): Map<String, (Context, String) -> BaseInterAd> = mapOf(
        "google" to { context, posId -> InterAdGG(context, posId, unitId) },
        "FB" to { context, posId -> InterAdFB(context, posId, unitId) },
    )
}
