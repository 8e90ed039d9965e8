package com.renlato.vpn

object Constants {
    /**
     * When the current connection was made (ms), -1 when unset.
     */
    var connectTime = -1L
}
