package com.renlato.vpn.http

/**
 * Gets a Ping's average latency in ms, -1 when the host is unreachable.
 */
fun interface SpeedCallback {
    fun onCount(speed: Long)
}
