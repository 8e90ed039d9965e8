package com.renlato.vpn.ui.activity

/**
 * Holds the latency probe's callback type; the screen itself is not part of this app.
 */
class ZoneActivity {
    interface SpeedCallback {
        /**
         * Gets the average latency in ms so far, -1 when unreachable. Returning true stops the
         * probe.
         */
        fun onCount(speed: Long): Boolean
    }
}
