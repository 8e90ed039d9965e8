package com.renlato.vpn.ui.activity

import androidx.lifecycle.MutableLiveData
import com.renlato.vpn.model.ServerProfileVO

/**
 * The server in use and when its connection started.
 */
class VpnServerInfo {
    val profile = MutableLiveData<ServerProfileVO>()

    /**
     * Start of the current connection (ms), -1 when not connected.
     */
    var startTime = -1L

    /**
     * How long the current connection has lasted (ms), 0 when not connected.
     */
    fun getConnectTime(): Long = if (startTime > 0) System.currentTimeMillis() - startTime else 0L

    companion object {
        val instance = VpnServerInfo()
    }
}
