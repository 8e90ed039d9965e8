package com.renlato.vpn.ui.mv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

/**
 * Each value is loaded once, when first observed; a failed load emits null.
 */
class SplashViewModel : ViewModel() {
    val adSwitch = liveData { emit(Net.loadAdSwitch()) }
    val adHolder = liveData { emit(Net.loadAdHolder()) }
    val adConfig = liveData { emit(Net.loadAdConfig()) }
}
