package com.renlato.vpn.refactor

/**
 * An entry of the server list; speed is filled in by the latency probe.
 */
data class VpnItem(val id: Int, val name: String, val host: String, var speed: Int = 0)
