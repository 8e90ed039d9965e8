/*
 * Fetches three configurations from one server, each by the same steps: post a JSON body, run the
 * blocking call on the IO dispatcher, parse the reply with Gson into Entity, and return its result
 * field. Every function is a suspend call that returns null instead of throwing when any Exception
 * occurs.
 */
package com.renlato.vpn.ui.mv

import com.common.ads.AdHolderEntity
import com.common.ads.App
import com.common.ads.entity.AdConfigEntityString
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object Net {
    private const val baseUrl = "http://api.example"

    /**
     * All three requests share this one client and its connection pool.
     */
    private val client = OkHttpClient.Builder().build()
    private val contentType_Json = "application/json; charset=utf-8".toMediaTypeOrNull()

    suspend fun loadAdSwitch() = try {
        // Gson serializes this map as a JSON object with these four keys.
        val map = mapOf("appId" to App.appId, "channel" to App.channel, "pkgName" to App.pkName,"pkgVersion" to App.version)
        val req = baseUrl+ "/v2/app/conf?m=1"
        val request = Request.Builder().url(req).post(Gson().toJson(map).toRequestBody(contentType_Json)).build()
        // execute blocks, so it runs on Dispatchers.IO; a missing body makes !! throw into the
        // catch.
        val result = withContext(Dispatchers.IO) { client.newCall(request).execute().use { it.body!!.string() } }
        // Only result is returned; code and message are never read.
        val responseEntity: Entity<AdSwitchEntity> = Gson().fromJson(result, object : TypeToken<Entity<AdSwitchEntity?>?>() {}.type)
        responseEntity.result
    }catch (e:Exception){
        e.printStackTrace()
        null
    }

    suspend fun loadAdHolder() = try {
        // The body is a JSON object with appId as its single field.
        val str = "{\"appId\":\"${App.appId}\"}"
        val req = baseUrl + "/v1/sdk/cfg?m=1"
        val request = Request.Builder().url(req).post(str.toRequestBody(contentType_Json)).build()
        val result = withContext(Dispatchers.IO) { client.newCall(request).execute().use { it.body!!.string() } }
        val responseEntity: Entity<AdHolderEntity> = Gson().fromJson(result, object : TypeToken<Entity<AdHolderEntity?>?>() {}.type)
        responseEntity.result
    }catch (e:Exception){
        e.printStackTrace()
        null
    }

    suspend fun loadAdConfig() = try {
        val str = "{\"appId\":\"${App.appId}\"}"
        val req = baseUrl + "/v1/app/mobile/conf?m=1"
        val request = Request.Builder().url(req).post(str.toRequestBody(contentType_Json)).build()
        val result = withContext(Dispatchers.IO) { client.newCall(request).execute().use { it.body!!.string() } }
        val responseEntity: Entity<AdConfigEntityString> = Gson().fromJson(result, object : TypeToken<Entity<AdConfigEntityString?>?>() {}.type)
        // the server sends the config as strings; convert it to AdConfigEntity
        responseEntity.result.toInt()
    }catch (e:Exception){
        // Failures only print a stack trace; callers see null.
        e.printStackTrace()
        null
    }
}
