/*
 * Uploads one snapshot of ad counters for an app and user as JSON in a single HTTP POST. The class
 * is a no-argument function, so it can be handed to anything that runs a () -> Unit; invoking it
 * packs the constructor values into DataSender.AdData, serializes them with Gson and sends them
 * with OkHttp.
 */
package com.common.ads.ad

import com.common.infrastructure.T
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class SendDataTask(
    private val appId: String,
    private val requestCount: Int,
    private val uuid: String,
    private val channel: String,
    private val showCount: Int,
    private val clickCount: Int,
    private val date: Long
) :
    () -> Unit {

    override fun invoke() {
        try {
            T.print("sendData: $appId,   $requestCount")

            // Arguments go positionally in AdData's order, which puts requestCount after channel,
            // unlike this constructor.
            val data = DataSender.AdData(appId, uuid, channel, requestCount, showCount, clickCount, date)
            val json = Gson().toJson(data)
            val client = OkHttpClient.Builder()
                .build()

            val url = "http://api.stats.example/v1/user/count"
            val builder = Request.Builder()
                .url(url)
            val request = builder
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                .build()

            // execute blocks until the response arrives, so invoke must run off the main thread,
            // where Android rejects network calls; use closes the response once its body is read.
            val string = client.newCall(request).execute()
                .use { response ->
                    response.body!!.string()
                }
            T.print("\nupload :'$json'\nback: $string")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
