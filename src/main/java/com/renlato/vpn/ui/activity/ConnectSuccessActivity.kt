/*
 * Shows the connected server as a single list row with a running connection timer and a live
 * latency figure, plus an optional native ad, a reward toast and a one-time rating prompt.
 * Whenever the shared profile LiveData emits, onCreate builds a JAdapter and schedules a
 * per-second TimerTask that advances its timer. It also starts a background thread that keeps
 * pinging the gateway and pushes each average through speedUpdate into the adapter. JAdapter
 * touches views only through posts to the main looper, because the timer and ping thread run
 * elsewhere. onDestroy cancels the timer, and the ping loop ends by itself once isDestroyed turns
 * true.
 */
package com.renlato.vpn.ui.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.akin.cleaner.hrratingstar.HrRatingBar
import com.base.vpn.R
import com.common.ads.ad.Ad
import com.common.ads.ad.NativeView
import com.common.ads.ad.RewardedAdGG
import com.renlato.vpn.ad.CompleteBackAd
import com.renlato.vpn.model.ServerProfileVO
import com.renlato.vpn.ui.base.BaseActivity
import java.net.InetAddress
import java.util.Timer
import java.util.TimerTask

class ConnectSuccessActivity : BaseActivity() {
    val timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_list)
        initToolbar()
        findViewById<Toolbar>(R.id.toolbar)?.let {
            it.title = "Connect Success"
        }
        // When close is false, a toast reports success or failure from the reward flag, and reward
        // is then cleared so the same outcome is not reported again.
        if (!RewardedAdGG.close) {
            Toast.makeText(
                this,
                if (RewardedAdGG.reward) R.string.acc_success else R.string.acc_fail,
                Toast.LENGTH_SHORT
            ).show()
            RewardedAdGG.reward = false
        }
        // selectAd may return null, in which case the ad view is left untouched.
        val selectAd = Ad.selectAd(Ad.connectedNativeAds)
        selectAd?.let { ad ->
            val nativeView = findViewById<NativeView>(R.id.ad)
            nativeView.show(ad.adv, ad.pos_id, ad.unit_id)
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        // These locals are shared between the ping thread and the observer: the thread writes ms
        // and calls speedUpdate, and the observer sets speedUpdate to read ms.
        var speedUpdate: Runnable? = null
        var ms: Long = 0
        var count = 0
        // Keeps pinging the current gateway and reports the average latency
        val thread = Thread {
            // The profile is read when the thread runs; with no gateway, the thread exits without
            // pinging and is never started again.
            val host = VpnServerInfo.instance.profile.value?.gateway ?: return@Thread
            ping(host, object : ZoneActivity.SpeedCallback {
                override fun onCount(speed: Long): Boolean {
                    count++
                    ms = speed
                    // speedUpdate stays null until the profile observer sets it, and is replaced on
                    // each new profile.
                    speedUpdate?.run()
                    // The probe loop runs until this screen is destroyed.
                    return isDestroyed
                }
            })
        }
        // Each emission builds a new adapter and adds one more fixed-rate task to the shared
        // timer, which runs at once and then every 1000 ms.
        VpnServerInfo.instance.profile.observe(this) { serverProfileVO ->
            val adapter = JAdapter(listOf(serverProfileVO))
            recycler.adapter = adapter
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    adapter.update()
                }
            }, 0, 1000)
            speedUpdate = Runnable { adapter.updateSpeed(ms) }
            // A Thread can be started only once, so later emissions just swap speedUpdate for the
            // running thread to call.
            if (thread.state == Thread.State.NEW)
                thread.start()
        }
        val prefs = getSharedPreferences("clean_sp", MODE_PRIVATE)
        // The evaluation flag is set on the first rating change, whatever the score, so the prompt
        // and its animation keep appearing until the user rates once.
        if (!prefs.getBoolean("evaluation", false)) {
            findViewById<View>(R.id.rate_contaner).visibility = View.VISIBLE
            val hrRatingBar = findViewById<View>(R.id.rate_contaner).findViewById<HrRatingBar>(R.id.my_bar)
            hrRatingBar.setRatingChangeListener { rate ->
                prefs.edit().putBoolean("evaluation", true).apply()
                // Ratings above 3 open the app's store listing; lower ones only get a thank-you
                // toast.
                if (rate > 3) {
                    val uri = Uri.parse("market://details?id=$packageName")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    goToMarket.setPackage("com.android.vending")
                    goToMarket.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(goToMarket)
                } else {
                    Toast.makeText(
                        this,
                        "Thank you for your rating, we will do better",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                findViewById<View>(R.id.rate_contaner).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.animation).cancelAnimation()
                findViewById<LottieAnimationView>(R.id.animation).visibility = View.GONE
            }
            findViewById<LottieAnimationView>(R.id.animation)
                .setImageAssetsFolder("finger/images")
            findViewById<LottieAnimationView>(R.id.animation).setAnimation("finger/data.json")
            findViewById<LottieAnimationView>(R.id.animation).repeatCount =
                ValueAnimator.INFINITE
            findViewById<LottieAnimationView>(R.id.animation).repeatMode =
                ValueAnimator.RESTART
            findViewById<LottieAnimationView>(R.id.animation).playAnimation()
        } else {
            findViewById<View>(R.id.rate_contaner).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.animation).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer discards every task scheduled by the observer; without it, they
        // would keep posting to views of a destroyed screen.
        timer.cancel()
        CompleteBackAd.show()
    }

    class JAdapter(private val serverProfileVOS: List<ServerProfileVO>) :
        RecyclerView.Adapter<JAdapter.Holder>() {
        /**
         * Both runnables are created in onBindViewHolder; until the row is bound, update and
         * updateSpeed change nothing on screen.
         */
        private var current: Runnable? = null
        private var speedR: Runnable? = null
        var speed: Long = 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_route_list_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val vo = serverProfileVOS[position]
            holder.title.text = vo.name
            holder.desc.text = vo.gateway
            // speedR reads the speed field when it runs, so the text shows the latest value stored
            // by updateSpeed, not the value at bind time.
            speedR = Runnable { holder.ping.text = speed.toString() + "ms" }
            // Shows the elapsed connection time, advanced once per timer tick
            current = object : Runnable {
                private var seconds = 0L
                override fun run() {
                    holder.during.text = "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
                    seconds++
                }
            }
        }

        fun update() {
            // Called from the timer thread, so the tick is posted to the main looper before it
            // touches the view.
            Handler(Looper.getMainLooper()).post { current?.run() }
        }

        fun updateSpeed(speed: Long) {
            this.speed = speed
            if (speedR != null)
                Handler(Looper.getMainLooper()).post(speedR!!)
        }

        override fun getItemCount(): Int {
            return serverProfileVOS.size
        }

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(R.id.icon)
            val title: TextView = itemView.findViewById(R.id.title)
            val desc: TextView = itemView.findViewById(R.id.desc)
            val ping: TextView = itemView.findViewById(R.id.ping)
            val during: TextView = itemView.findViewById(R.id.during)
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Context) {
            activity.startActivity(Intent(activity, ConnectSuccessActivity::class.java))
        }

        @JvmStatic
        fun ping(host: String, callback: ZoneActivity.SpeedCallback) {
            try {
                val inetIP = InetAddress.getByName(host)
                var i = 0
                var totalTime: Long = 0 // ms
                while (true) {
                    val startTime = System.currentTimeMillis() // 开始时间
                    val result = inetIP.isReachable(3000) // 阻塞 3000ms
                    val offset = System.currentTimeMillis() - startTime // 阻塞时间
                    totalTime += offset // 总时间
                    var avg = totalTime / ++i // 总平均时间
                    if (!result)
                        avg = -1
                    if (callback.onCount(avg))
                        break
                    Thread.sleep(10)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
