package com.renlato.vpn.http

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the registered pings: while started, one thread calls ping() on each of them, round after
 * round, with a second's pause between rounds.
 */
class PingManager {
    val pings: MutableList<Ping> = CopyOnWriteArrayList()

    @Volatile
    private var thread: Thread? = null

    fun start() {
        if (thread != null) return
        val t = Thread {
            try {
                // Runs until stop() clears or replaces the thread.
                while (thread === Thread.currentThread()) {
                    pings.forEach { it.ping() }
                    Thread.sleep(1000)
                }
            } catch (e: InterruptedException) {
                // stopped
            }
        }
        thread = t
        t.start()
    }

    fun stop() {
        // Interrupting also drops results the thread has posted but not yet delivered (see Ping).
        thread?.interrupt()
        thread = null
    }
}
