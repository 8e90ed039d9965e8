/*
 * Resolves which VPN server to use and delivers its profile to a lifecycle owner through LiveData.
 * fetch runs loadId and loadVpnById on a background thread. It then posts the converted profile,
 * or the error message, to the main thread. There, the current Vpn holder's LiveData fields pass
 * it to the observers registered by connect. The holder's status keeps a second fetch from
 * starting while one is running or after one has succeeded.
 */
package com.renlato.vpn.refactor

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.common.infrastructure.T
import com.renlato.vpn.model.ServerProfileVO
import com.renlato.vpn.ui.activity.ConnectSuccessActivity
import com.renlato.vpn.ui.activity.ZoneActivity
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class VpnInfoLoader(val context: Context) {
    var vpn: Vpn = Vpn()
    val handler = Handler(Looper.getMainLooper())

    companion object {
        fun setId(context: Context, id: Int) {
            context.getSharedPreferences("vpn", Context.MODE_PRIVATE)
                .edit()
                .putInt("vpn_id", id)
                .apply()
        }

        fun getId(context: Context): Int = context.getSharedPreferences("vpn", Context.MODE_PRIVATE).getInt("vpn_id", 0)
    }

    /**
     * Returns the stored id when it is positive, since 0 is the default for a missing key. Only
     * otherwise does it do blocking network and probe work, so it must run off the main thread.
     */
    private fun loadId(): Int {
        val id = getId(context)
        if (id > 0) return id
        val jVpnInfoList = Net.getInfoListResponse(context)
        val now = System.currentTimeMillis()
        val threadPool = Executors.newCachedThreadPool()
        // Measure the latency of every server; unreachable ones end up with -1
        jVpnInfoList.result?.forEach { item: VpnItem ->
            threadPool.submit(Runnable {
                // The callback returns true, so ping stops after one probe: speed becomes that
                // probe's time in ms, or -1 if the host gave no answer within 3000 ms. If
                // resolving the host throws, ping catches it and speed is left unchanged.
                ConnectSuccessActivity.ping(item.host, object : ZoneActivity.SpeedCallback {
                    override fun onCount(speed: Long): Boolean {
                        item.speed = speed.toInt()
                        return true
                    }
                })
            })
        }
        threadPool.shutdown()
        threadPool.awaitTermination(30, TimeUnit.SECONDS)
        Log.e("TAG", "onLoadCompleted: consume: " + (System.currentTimeMillis() - now))
        // Example: speeds 120, -1 and 80 leave 120 and 80; the minimum is 80, and find returns the
        // first item with 80. With no positive speed, a random item is taken; an empty list makes
        // random() throw, which fetch turns into an error message. A null result yields id 0.
        val fastest = jVpnInfoList.result?.filter { it.speed > 0 }?.minOfOrNull { it.speed }?.let { minSpeed ->
            jVpnInfoList.result?.find { it.speed == minSpeed }
        } ?: jVpnInfoList.result?.random()
        T.log("最优id: ${fastest?.id ?: 0}  --  speed: ${fastest?.speed}")
        return fastest?.id ?: 0
    }

    private fun loadVpnById(id: Int): JVpnInfo {
        return Net.getVpnInfo(context, id)
    }

    inner class Vpn {
        var status = 0
        var data = MutableLiveData<ServerProfileVO>()
        var error = MutableLiveData<String>()
        var owner: LifecycleOwner? = null
        fun connect(owner: LifecycleOwner, dataObserver: Observer<ServerProfileVO>, errorObserver: Observer<String>) {
            this.owner = owner
            this.data.observe(owner, dataObserver)
            this.error.observe(owner, errorObserver)
        }

        val isConnect: Boolean
            get() = owner != null

        fun disconnect() {
            owner?.let { owner ->
                this.owner = null
                data.removeObservers(owner)
                error.removeObservers(owner)
                // error is swapped for a fresh LiveData so the last error is not replayed to a
                // later observer, while data keeps its last value.
                error = MutableLiveData()
            }
        }
    }

    fun fetch() {
        // The holder is captured so that a result arriving after change() lands on the replaced,
        // already disconnected holder.
        val v = vpn
        // 1: loading in progress, 2: already loaded
        if (v.status == 1 || v.status == 2) return
        v.status = 1
        thread {
            try {
                val id = loadId()
                val jVpnInfo = loadVpnById(id)
                T.log("loaded vpn info")
                // LiveData.value may only be set on the main thread, so status and data are
                // updated together inside the posted block.
                handler.post {
                    v.status = 2
                    v.data.value = jVpnInfo.toServerProfileVO()
                }
            } catch (e: Exception) {
                val msg = e.message ?: "no error msg"
                handler.post {
                    // Resetting to 0 lets a later fetch or connect retry.
                    v.status = 0
                    v.error.value = msg
                }
            }
        }
    }

    fun change() {
        vpn.disconnect()
        // The new holder starts at status 0, so fetch loads again; a stored id is still reused
        // when present.
        vpn = Vpn()
        fetch()
    }

    fun connect(owner: LifecycleOwner, dataObserver: Observer<ServerProfileVO>, errorObserver: Observer<String>) {
        // Observers are attached before fetch; if data already holds a profile, LiveData delivers
        // it to them once the owner is active.
        vpn.connect(owner, dataObserver, errorObserver)
        fetch()
    }

    val isConnect: Boolean
        get() = vpn.isConnect

    fun disconnect() {
        vpn.disconnect()
    }
}
