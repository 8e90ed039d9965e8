/*
 * Writes long values to the "share" preferences file; apply() saves asynchronously.
 */
package com.renlato.vpn.utils

import android.content.Context

object ShareUtils {
    @JvmStatic
    fun setLongValue(context: Context, key: String, value: Long) {
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putLong(key, value).apply()
    }
}
