/*
 * Builds a TLS socket factory from the platform's default certificate store.
 */
package com.renlato.vpn.ui.activity

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

object SSL {
    /**
     * A TLS socket factory that trusts what the platform trusts by default.
     */
    @JvmStatic
    fun getSSLSocketFactory(): SSLSocketFactory {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val context = SSLContext.getInstance("TLS")
        // With null key managers no client certificate is offered, and a null SecureRandom selects
        // the default source.
        context.init(null, trustManagerFactory.trustManagers, null)
        return context.socketFactory
    }
}
