package com.renlato.vpn.utils

object Util {
    /**
     * A duration as "HH:mm:ss", e.g. 3725000 ms gives "01:02:05".
     */
    @JvmStatic
    fun format(ms: Long): String {
        val seconds = ms / 1000
        return "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
