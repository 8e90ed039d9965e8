/*
 * Returns the first locale of the context's resource configuration.
 */
package com.renlato.vpn.utils

import android.content.Context
import android.os.Build
import java.util.Locale

object LocaleUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getCurrentLocale(context: Context): Locale {
        val configuration = context.resources.configuration
        // API 24 and later has a locale list; earlier versions have only the deprecated single
        // locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) configuration.locales[0] else configuration.locale
    }
}
