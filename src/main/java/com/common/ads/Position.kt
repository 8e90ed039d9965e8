package com.common.ads

/**
 * One ad source of a placement. adv is "google" or "FB", pos_id the network's ad unit id,
 * ad_type 1 app-open, 2 native, 3 interstitial, 4 rewarded.
 */
data class Position(
    val unit_id: String,
    val adv: String,
    val pos_id: String,
    val ad_type: Int,
)
