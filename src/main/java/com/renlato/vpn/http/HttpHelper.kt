/*
 * Sends one connection report per call as a JSON POST over HTTPS. postConnectLog reads the locale,
 * the install UUID and the device id for the headers. It then builds an OkHttp client that gets
 * its socket factory from SSL and uses the platform's default trust manager and hostname check,
 * and it serializes the report fields into the body. Only the JSON media type is kept between
 * calls.
 */
package com.renlato.vpn.http

import android.content.Context
import android.os.Build
import com.google.gson.GsonBuilder
import com.renlato.vpn.ui.activity.SSL
import com.renlato.vpn.utils.DeviceUtils
import com.renlato.vpn.utils.LocaleUtils
import com.renlato.vpn.utils.UUIDManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.security.KeyStore
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object HttpHelper {
    private val contentTypeJson = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * Posts a connection report to the VPN API. The call runs on OkHttp's own thread; the answer
     * is not used.
     */
    fun postConnectLog(context: Context, profileName: String?, serverId: Int, state: String?,
                       errorState: String?, errorText: String?) {
        // Passing a null KeyStore to init selects the system's default certificate store; OkHttp
        // needs this trust manager next to the socket factory.
        val trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).also {
            it.init(null as KeyStore?)
        }.trustManagers[0] as X509TrustManager
        // Delegates to the platform's default verifier, so the hostname must match the server
        // certificate.
        val hostnameVerifier = HostnameVerifier { hostname, session ->
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
        val currentLocale = LocaleUtils.getCurrentLocale(context)
        // On API 21 and later this gives a language tag such as "en-US"; before that it gives a
        // three-letter country code such as "USA".
        val locale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentLocale.toLanguageTag()
            } else {
                currentLocale.isO3Country
            }

        // A new client is built on each call, so reports share no connection pool.
        val client = OkHttpClient.Builder()
            .sslSocketFactory(SSL.getSSLSocketFactory(), trustManager)
            .hostnameVerifier(hostnameVerifier)
            .build()

        // serializeNulls keeps null fields in the JSON as null instead of dropping them.
        val body = mapOf(
            "name" to profileName,
            "id" to serverId,
            "state" to state,
            "errorState" to errorState,
            "errorText" to errorText
        )
        val request = Request.Builder()
            .url("https://api.vpn-service.example/app/api/v1/c03/c0002")
            .header("H001", "com.renlato.turbovpn")
            .header("H002", "")
            .header("H003", UUIDManager.getUUID(context))
            .header("H004", DeviceUtils.getImei(context))
            .header("H005", locale)
            .post(GsonBuilder().serializeNulls().create().toJson(body).toRequestBody(contentTypeJson))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Failures are only printed and are neither retried nor passed to the caller.
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                // Closing releases the connection without reading the body.
                response.close()
            }
        })
    }
}
