package com.renlato.vpn.utils

import android.content.Context
import java.util.UUID

object UUIDManager {
    /**
     * This install's id: made on the first call and kept in SharedPreferences.
     */
    @JvmStatic
    fun getUUID(context: Context): String {
        val prefs = context.getSharedPreferences("uuid", Context.MODE_PRIVATE)
        prefs.getString("uuid", null)?.let { return it }
        val uuid = UUID.randomUUID().toString()
        prefs.edit().putString("uuid", uuid).apply()
        return uuid
    }
}
