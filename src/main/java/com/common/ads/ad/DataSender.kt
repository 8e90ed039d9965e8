package com.common.ads.ad

import com.common.ads.App
import com.renlato.vpn.utils.UUIDManager

/**
 * Sends a finished day's ad counts to the stats server, off the main thread.
 */
object DataSender {
    /**
     * date is the day as yyyyMMdd, e.g. 20240131.
     */
    data class AdData(
        val appId: String,
        val uuid: String,
        val channel: String,
        val requestCount: Int,
        val showCount: Int,
        val clickCount: Int,
        val date: Long,
    )

    fun send(requestCount: Int, showCount: Int, clickCount: Int, date: Long) {
        val task = SendDataTask(
            App.appId, requestCount, UUIDManager.getUUID(App.context), App.channel,
            showCount, clickCount, date
        )
        Thread { task() }.start()
    }
}
