/*
 * Fetches VPN data over HTTPS with OkHttp by posting an empty form. One call reads the list
 * endpoint and parses a JResponse of VpnItem; the other appends an id to the same path and returns
 * the parsed JVpnInfo. Each call builds a fresh client with the platform default trust manager,
 * SSL.getSSLSocketFactory and the default hostname verifier. Each call also sends UUID, IMEI and
 * locale headers. The list call swallows failures and returns an empty JResponse, while getVpnInfo
 * lets errors propagate and throws when code is not 2000.
 */
package com.renlato.vpn.refactor

import android.content.Context
import android.os.Build
import com.renlato.vpn.ui.activity.SSL
import com.renlato.vpn.utils.DeviceUtils
import com.renlato.vpn.utils.LocaleUtils
import com.renlato.vpn.utils.UUIDManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.security.KeyStore
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class Net {
    companion object {
        private const val TAG = "Net"

        fun getInfoListResponse(context: Context): JResponse<List<VpnItem>> {
            // Initialising with a null KeyStore uses the system's default trust anchors; the first
            // manager is cast to X509TrustManager because OkHttp's sslSocketFactory takes one
            // alongside the socket factory.
            val trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).also {
                it.init(null as KeyStore?)
            }.trustManagers[0] as X509TrustManager

            val hostnameVerifier = HostnameVerifier { hostname, session ->
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
            val currentLocale = LocaleUtils.getCurrentLocale(context)
            // toLanguageTag gives a tag such as en-US; below API 21 the three-letter ISO country
            // code, such as USA, is sent instead.
            val locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    currentLocale.toLanguageTag()
                } else {
                    currentLocale.isO3Country
                }

            val client = OkHttpClient.Builder()
                .sslSocketFactory(SSL.getSSLSocketFactory(), trustManager)
                .hostnameVerifier(hostnameVerifier)
                .build()

            val uuid = UUIDManager.getUUID(context)
            val imei = DeviceUtils.getImei(context)
            val request = Request.Builder()
                .url("https://api.vpn-service.example/app/api/v1/c03/c0001")
                .header("H001", "com.renlato.turbovpn")
                .header("H002", "")
                .header("H003", uuid)
                .header("H004", imei)
                .header("H005", locale)
                .post(FormBody.Builder().build())
                .build()

            try {
                // use closes the response on both return and exception; a null body fails the !!
                // check and lands in the catch.
                client.newCall(request).execute().use { response ->
                    val jString = response.body!!.string()
                    return Gson().fromJson(jString, object : TypeToken<JResponse<List<VpnItem>>>() {}.type)
                }
            } catch (e: Exception) {
                // on any failure an empty response is returned
            }
            return JResponse()
        }

        fun getVpnInfo(context: Context, id: Int): JVpnInfo {

            val trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).also {
                it.init(null as KeyStore?)
            }.trustManagers[0] as X509TrustManager
            val hostnameVerifier = HostnameVerifier { hostname, session ->
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
            val currentLocale = LocaleUtils.getCurrentLocale(context)
            val locale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    currentLocale.toLanguageTag()
                } else {
                    currentLocale.isO3Country
                }

            val infoUrl = "https://api.vpn-service.example/app/api/v1/c03/c0001/$id"

            val client = OkHttpClient.Builder()
                .sslSocketFactory(SSL.getSSLSocketFactory(), trustManager)
                .hostnameVerifier(hostnameVerifier)
                .build()

            val uuid = UUIDManager.getUUID(context)
            val imei = DeviceUtils.getImei(context)
            val packageName = context.packageName
            val request = Request.Builder()
                .url(infoUrl)
                .header("H001", "com.renlato.turbovpn")
                .header("H002", "")
                .header("H003", uuid)
                .header("H004", imei)
                .header("H005", locale)
                .header("H006", packageName)
                .post(FormBody.Builder().build())
                .build()

            // Unlike the list call, there is no try here, so IOException, JSON errors or a null
            // body reach the caller.
            client.newCall(request).execute().use { response ->
                val gson = Gson()
                val gsonResp: JResponse<JVpnInfo> =
                    gson.fromJson(response.body!!.string(), object : TypeToken<JResponse<JVpnInfo>>() {}.type)
                val code = gsonResp.code
                // Any code other than 2000 becomes a RuntimeException carrying the server's
                // message.
                if (code != 2000) {
                    val message = gsonResp.message
                    throw RuntimeException(message)
                }

                // A 2000 response with no result throws NullPointerException here.
                return gsonResp.result!!
            }
        }
    }

}
