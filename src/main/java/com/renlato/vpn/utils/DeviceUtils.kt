package com.renlato.vpn.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceUtils {
    /**
     * An id for this device: ANDROID_ID, or the app's own UUID where there is none.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getImei(context: Context): String {
        val id: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return if (id.isNullOrEmpty()) UUIDManager.getUUID(context) else id
    }
}
