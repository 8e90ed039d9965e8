/*
 * Runs call at most once: either when the flags that dcCall and reCall OR into state equal
 * finalState, or when a three-second timeout posted in init forces it; cancel then blocks any
 * later run.
 */
package com.renlato.vpn.ad

import android.os.Handler

class AdLoadWaiter(val handler: Handler, val finalState: Int, val call: Runnable) {
    private var state: Int = 0
    private var can: Boolean = true

    private fun run(force: Boolean = false) {
        if (!can) return
        if (force) {
            call.run()
        } else {
            if (state != finalState) return
            call.run()
        }
        cancel()
    }

    fun dcCall() {
        state = state or state_dc
        run()
    }

    fun reCall() {
        state = state or state_re
        run()
    }

    fun cancel() {
        can = false
        // Clears every pending callback on the shared handler, not only this waiter's timeout.
        handler.removeCallbacksAndMessages(null)
    }

    init {
        handler.postDelayed({ run(true) }, 3000L)
    }

    companion object {
        const val state_dc = 1 shl 0
        const val state_re = 1 shl 1
        const val state_all = state_dc or state_re
    }
}
