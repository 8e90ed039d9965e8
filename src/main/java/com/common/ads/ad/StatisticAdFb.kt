/*
 * Counts Facebook ad requests, loads, shows and clicks for the current day, and checks them
 * against the Facebook limits. The "fb" key prefix keeps these counts apart from the "google"
 * counts in the same preferences.
 */
package com.common.ads.ad

/**
 * Today's Facebook ad counts; the limits are StatisticAd.show_count_max_fb and click_count_max_fb.
 */
object StatisticAdFb {
    private val counts = DayCounts("fb")

    fun request() = counts.add(DayCounts.REQUEST)

    fun load() = counts.add(DayCounts.LOAD)

    fun show() = counts.add(DayCounts.SHOW)

    fun click() = counts.add(DayCounts.CLICK)

    fun isAvailable() =
        counts.get(DayCounts.SHOW) < StatisticAd.show_count_max_fb &&
                counts.get(DayCounts.CLICK) < StatisticAd.click_count_max_fb
}
