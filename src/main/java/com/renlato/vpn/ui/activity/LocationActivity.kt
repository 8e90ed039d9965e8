/*
 * Shows the list of VPN servers, pings them and lets the user pick one, after which the screen
 * closes. Each resume asks GeoService for the list with this activity as the LoadCallback;
 * onLoadStart shows a progress dialog, and onLoadCompleted refills mGeoList and starts a
 * background ping of every entry. The adapter is given both mGeoList and pingManager, so the list
 * is changed in place, and pinging runs only between onResume and onPause. A click marks the
 * chosen server, stores it through GeoService and VpnInfoLoader, and sets Constant.changeServer.
 */
package com.renlato.vpn.ui.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.vpn.R
import com.common.infrastructure.T
import com.renlato.vpn.ad.ChangeVpnInterAd
import com.renlato.vpn.ad.Constant
import com.renlato.vpn.adapter.LocationAdapter
import com.renlato.vpn.http.PingManager
import com.renlato.vpn.model.ServerVO
import com.renlato.vpn.refactor.VpnInfoLoader
import com.renlato.vpn.service.GeoService
import com.renlato.vpn.service.LoadCallback
import com.renlato.vpn.ui.ListItemListener
import com.renlato.vpn.ui.base.BaseActivity
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@Suppress("NAME_SHADOWING")
class LocationActivity : BaseActivity(), ListItemListener<ServerVO>, LoadCallback {

    /**
     * The adapter holds this same instance, so loads must clear and refill it rather than assign a
     * new list.
     */
    val mGeoList: ArrayList<ServerVO> = ArrayList()

    lateinit var mAdapter: LocationAdapter
    private var mProgressDialog: ProgressDialog? = null

    private val pingManager = PingManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.location_activity)
        initToolbar()
        initData()
        Constant.showAd = true
    }

    override fun onDestroy() {
        super.onDestroy()
        ChangeVpnInterAd.show()
        // Dismissing here stops the dialog from outliving the activity window.
        if (null != mProgressDialog) {
            mProgressDialog!!.dismiss()
            mProgressDialog = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen reloads the list and fires onLoadStart
        // and onLoadCompleted again.
        GeoService.getInstance(mContext).getGeoList(this)
        pingManager.start()
    }

    override fun onPause() {
        super.onPause()
        pingManager.stop()
    }

    protected fun initData() {
        val list = findViewById<RecyclerView>(R.id.list)

        list.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(mContext)

        list.layoutManager = layoutManager

        mAdapter = LocationAdapter(this, this, mGeoList, pingManager)

        list.adapter = mAdapter
    }

    override fun onItemClick(view: View?, data: ServerVO, position: Int) {
        for (vo in mGeoList) {
            vo.isChecked = false
        }
        data.isChecked = true
        val geoService = GeoService.getInstance(mContext)
        val geo = geoService.currentGeo
        // The old id is read before setCurrentGeo so the two can be compared: old id 5 and a click
        // on id 5 gives changeServer false, and a click on id 7 gives true.
        val oldId = geo.id
        geoService.setCurrentGeo(data)
        VpnInfoLoader.setId(this, data.id)
        mAdapter.notifyDataSetChanged()
        finish()
        Constant.changeServer = data.id != oldId
    }

    override fun onLoadStart() {
        // Any dialog still showing from an earlier load is closed first, so repeated loads do not
        // stack dialogs.
        if (null != mProgressDialog) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.text_loading))
    }

    override fun onLoadCompleted(list: List<ServerVO>) {
        // A result that arrives after finish() is dropped.
        if (isFinishing) return
        if (null != mProgressDialog) {
            mProgressDialog!!.dismiss()
            mProgressDialog = null
        }
        mGeoList.clear()
        mGeoList.addAll(list)
        // Speeds are reset so values from an earlier load do not show before the new pings finish.
        for (vo in mGeoList) vo.speed = 0
        refreshPing(null)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Spins the given view while one PingTask per server runs on a background thread, then
     * refreshes the adapter and stops the spin.
     */
    fun refreshPing(view: View?) {
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART

        animator.start()
        thread {
            val st = System.currentTimeMillis()
            // A cached pool adds threads as needed, so every server's task runs at the same time.
            val executor = Executors.newCachedThreadPool()
            for (vo in mGeoList) executor.submit(PingTask(vo))
            executor.shutdown()
            // Blocks this worker thread for up to 30 seconds; tasks still running after that are
            // not awaited, and the adapter refreshes with whatever results exist.
            executor.awaitTermination(30, TimeUnit.SECONDS)
            runOnUiThread {
                // The worker can outlive the activity, so the UI is touched only while it is still
                // alive.
                if (!isFinishing && !isDestroyed) {
                    mAdapter.notifyDataSetChanged()
                    animator.end()
                }
            }
            T.print("onLoadCompleted: consume: ${System.currentTimeMillis() - st}")
        }
    }
}
