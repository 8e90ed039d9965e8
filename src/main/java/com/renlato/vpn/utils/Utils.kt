/*
 * Starts an activity of the given class with a plain explicit Intent.
 */
package com.renlato.vpn.utils

import android.app.Activity
import android.content.Intent

object Utils {
    @JvmStatic
    fun startActivity(activity: Activity, cls: Class<*>) {
        activity.startActivity(Intent(activity, cls))
    }
}
