package com.common.ads.ad

import android.content.Context
import com.common.ads.App
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today's Google ad counts, and the daily limits of both networks (set from the ad config).
 */
object StatisticAd {
    var show_count_max = 30
    var click_count_max = 3
    var show_count_max_fb = 30
    var click_count_max_fb = 3

    private val counts = DayCounts("google")

    fun request() = counts.add(DayCounts.REQUEST)

    fun load() = counts.add(DayCounts.LOAD)

    fun show() = counts.add(DayCounts.SHOW)

    fun click() = counts.add(DayCounts.CLICK)

    /**
     * False once today's shows or clicks reach their limit.
     */
    fun isAvailable() =
        counts.get(DayCounts.SHOW) < show_count_max && counts.get(DayCounts.CLICK) < click_count_max
}

/**
 * One network's counts of the current day, kept in SharedPreferences. When the day changes, the
 * finished day's counts go to the stats server and the counts start again from 0.
 */
internal class DayCounts(private val network: String) {
    private val prefs
        get() = App.context.getSharedPreferences("ad_statistic", Context.MODE_PRIVATE)

    fun add(key: String) {
        val n = get(key) + 1
        prefs.edit().putInt(network + key, n).apply()
    }

    fun get(key: String): Int {
        rollover()
        return prefs.getInt(network + key, 0)
    }

    private fun rollover() {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()).toLong()
        val day = prefs.getLong(network + DATE, 0L)
        if (day == today) return
        if (day != 0L) {
            DataSender.send(
                prefs.getInt(network + REQUEST, 0),
                prefs.getInt(network + SHOW, 0),
                prefs.getInt(network + CLICK, 0),
                day
            )
        }
        prefs.edit()
            .putLong(network + DATE, today)
            .putInt(network + REQUEST, 0)
            .putInt(network + LOAD, 0)
            .putInt(network + SHOW, 0)
            .putInt(network + CLICK, 0)
            .apply()
    }

    companion object {
        const val DATE = "_date"
        const val REQUEST = "_request"
        const val LOAD = "_load"
        const val SHOW = "_show"
        const val CLICK = "_click"
    }
}
