package com.renlato.vpn.ui.activity

import com.renlato.vpn.model.ServerVO
import java.net.InetAddress

/**
 * Measures the server's latency once into vo.speed: ms, or -1 when the host is unreachable or
 * does not resolve. An entry without a host (the "fastest server" entry) is left as it is.
 */
class PingTask(private val vo: ServerVO) : Runnable {
    override fun run() {
        if (vo.host.isBlank()) return
        vo.speed = try {
            val address = InetAddress.getByName(vo.host)
            val start = System.currentTimeMillis()
            if (address.isReachable(3000)) (System.currentTimeMillis() - start).toInt() else -1
        } catch (e: Exception) {
            -1
        }
    }
}
