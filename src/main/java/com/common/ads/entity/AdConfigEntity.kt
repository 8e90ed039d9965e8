/*
 * Optional integer ad settings: per-network click and show counts plus timing values.
 */
package com.common.ads.entity

data class AdConfigEntity(
    val google_click_count: Int?,
    val google_show_count: Int?,
    val fb_click_count: Int?,
    val fb_show_count: Int?,
    val min_time_alert: Int?,
    val max_time_alert: Int?,
    val user_timeout: Int?,
)
