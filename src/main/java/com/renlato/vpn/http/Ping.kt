/*
 * Measures the delay to one host. start adds the object to manager.pings. Each ping call times
 * isReachable, keeps a rolling integer average of the last ten delays, and posts that average to
 * the callback on the main thread, or -1 when the host is unreachable.
 */
package com.renlato.vpn.http

import android.os.Handler
import android.os.Looper
import java.net.InetAddress
import java.util.LinkedList
import java.util.Queue

class Ping(private val manager: PingManager, private val host: String, private val callback: SpeedCallback) {
    private var end = false
    private val delays: Queue<Long> = LinkedList<Long>()
    private var address: InetAddress? = null
    fun start() {
        manager.pings.add(this)
    }

    fun stop() {
        end = true
    }

    fun ping() {
        if (end) return
        try {
            // The host is resolved once and cached; a failed lookup is caught below and nothing is
            // reported.
            val inetAddress = address ?: InetAddress.getByName(host).also {
                address = it
            }
            val start = System.currentTimeMillis()
            val reachable = inetAddress.isReachable(3000)
            delays.add(System.currentTimeMillis() - start)
            // keep only the last 10 samples
            if (delays.size > 10) {
                delays.remove()
            }
            // Integer division: samples 30, 41 and 50 average to 40.
            val sum = delays.sum() / delays.size
            val speed = if (reachable.not()) -1L else sum
            val currentThread = Thread.currentThread()
            handler.post {
                if (currentThread.isInterrupted.not()) {
                    callback.onCount(speed)
                }
            }
            Thread.sleep(10)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val handler = Handler(Looper.getMainLooper())
}
