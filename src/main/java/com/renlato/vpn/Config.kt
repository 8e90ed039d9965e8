package com.renlato.vpn

import com.common.ads.entity.AdConfigEntity

object Config {
    /**
     * The app config loaded at start, null until it arrives.
     */
    var appConfig: AdConfigEntity? = null
}
