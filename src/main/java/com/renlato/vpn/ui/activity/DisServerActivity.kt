/*
 * Fills a post-disconnect report screen with the server name from the VpnServerInfo profile
 * LiveData, the gateway's resolved IP, the elapsed connection time and an optional native ad. The
 * gateway is resolved on a worker thread, and the result comes back to the UI thread through the
 * handler. onDestroy resets Constants.connectTime so that an old timestamp is not shown again.
 */
package com.renlato.vpn.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.base.vpn.R
import com.common.ads.ad.Ad
import com.common.ads.ad.NativeView
import com.renlato.vpn.Constants
import com.renlato.vpn.ad.Constant
import com.renlato.vpn.utils.Util
import com.gyf.immersionbar.ImmersionBar

import java.net.InetAddress
import java.net.UnknownHostException

class DisServerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dis_server)
        ImmersionBar.with(this).init()
        findViewById<TextView>(R.id.TvTitle).apply {
            text = "Connect the report"
        }
        findViewById<RelativeLayout>(R.id.backLayout).setOnClickListener {
            finish()
        }



        // The observer is tied to this activity's lifecycle, and each emission starts a new
        // resolution thread for that profile's gateway.
        VpnServerInfo.instance.profile.observe(this) {
            findViewById<TextView>(R.id.serverName).apply {
                text = it.name
            }
            parseHostGetIPAddress(it.gateway);
        }

        // A value of -1 (the value onDestroy sets) or 0 skips the time line; for example, a
        // connect 90000 ms ago passes 90000 to Util.format.
        if (Constants.connectTime > 0) {
            findViewById<TextView>(R.id.serverTime).apply {
                text = Util.format(System.currentTimeMillis() - Constants.connectTime)
            }
        }

        if (Constant.showAd) {
            val position = Ad.selectAd(Ad.disServerNative)
            findViewById<NativeView>(R.id.native_ad).apply {
                // The NativeView is registered as a lifecycle observer before show is called; with
                // no selected ad position, nothing is shown.
                this@DisServerActivity.lifecycle.addObserver(this)
                position?.let {
                    show(it.adv, it.pos_id, it.unit_id)
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        Constants.connectTime = -1L
    }

    fun parseHostGetIPAddress(host: String?) {
        // Name lookup can block on the network, which Android does not allow on the main thread,
        // so it runs here and only the result is posted.
        Thread {
            // An unresolvable host leaves the IP line empty.
            val inetAddress = try { InetAddress.getByName(host) } catch (e: UnknownHostException) { return@Thread }
            val msg = Message()
            msg.arg1 = 1
            msg.obj = inetAddress
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Created during activity construction, so the no-argument Handler binds to the main looper;
     * handleMessage can therefore touch views, and messages whose arg1 is not 1 are ignored.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.arg1) {
                1 -> {
                    val inetAddress = msg.obj as InetAddress
                    val tvIp = findViewById<TextView>(R.id.tv_ip)
                    tvIp.text = inetAddress.hostAddress
                }
            }
        }
    }

}
