package com.common.infrastructure

import android.os.SystemClock
import android.util.Log

/**
 * Logcat output. print always logs; log stays silent until the hidden switch is turned on by
 * five taps on onClick within 2 s.
 */
object T {
    private const val TAG = "T"
    private var enabled = false
    private var taps = 0
    private var firstTap = 0L

    @JvmStatic
    fun log(msg: String) {
        if (enabled) Log.d(TAG, msg)
    }

    @JvmStatic
    fun print(msg: String) {
        Log.d(TAG, msg)
    }

    fun onClick() {
        val now = SystemClock.uptimeMillis()
        if (taps == 0 || now - firstTap > 2000L) {
            firstTap = now
            taps = 0
        }
        taps++
        if (taps >= 5 && !enabled) {
            enabled = true
            Log.d(TAG, "log on")
        }
    }
}
