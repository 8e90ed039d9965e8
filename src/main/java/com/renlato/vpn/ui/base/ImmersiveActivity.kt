package com.renlato.vpn.ui.base

import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.renlato.vpn.utils.LocaleUtils

/**
 * Draws the screen under a transparent status bar.
 */
abstract class ImmersiveActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    /**
     * Applies the app's current locale to this activity's resources.
     */
    @Suppress("DEPRECATION")
    fun updateLocale() {
        val config = resources.configuration
        config.setLocale(LocaleUtils.getCurrentLocale(this))
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
