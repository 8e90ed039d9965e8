package com.renlato.vpn.refactor

import com.renlato.vpn.model.ServerProfileVO

/**
 * A server's connection info as the info call returns it.
 */
data class JVpnInfo(val id: Int, val name: String, val gateway: String) {
    fun toServerProfileVO() = ServerProfileVO(id, name, gateway)
}
