package com.renlato.vpn.model

/**
 * A row of the server list. speed is the latency in ms: 0 not measured yet, -1 unreachable.
 */
class ServerVO(val id: Int, val name: String, val host: String, var speed: Int = 0, var isChecked: Boolean = false)
