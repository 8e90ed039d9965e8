/*
 * Holds the same ad settings as strings and converts them to AdConfigEntity.
 */
package com.common.ads.entity

data class AdConfigEntityString(
    val google_click_count: String?,
    val google_show_count: String?,
    val fb_click_count: String?,
    val fb_show_count: String?,
    val min_time_alert: String?,
    val max_time_alert: String?,
    val user_timeout: String?,
) {
    /**
     * Null fields stay null. A non-numeric or out-of-range value throws NumberFormatException, so
     * one bad field fails the whole conversion.
     */
    fun toInt(): AdConfigEntity {
        return AdConfigEntity(
            google_click_count?.toInt(),
            google_show_count?.toInt(),
            fb_click_count?.toInt(),
            fb_show_count?.toInt(),
            min_time_alert?.toInt(),
            max_time_alert?.toInt(),
            user_timeout?.toInt()
        )
    }
}
