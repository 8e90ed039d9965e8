package com.renlato.vpn.refactor

/**
 * The VPN API's answer. JResponse() is the empty answer used when a call fails.
 */
class JResponse<T>(var code: Int = 0, var message: String? = null, var result: T? = null)
