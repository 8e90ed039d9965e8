/*
 * Drives the main connect screen. Each VPN state update from the VpnActivity base reaches
 * updateVpnView, which first posts a connection log and then either shows an error or retry
 * countdown or renders one of four states. Each of those branches swaps which of two listeners the
 * connect button carries. The lateinit view and listener fields used there are assigned in
 * initData, which onCreate calls. onResume refreshes the server label and acts on a pending server
 * change. zoneClick logs an event, loads an interstitial and opens LocationActivity.
 */
package com.renlato.vpn.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.base.vpn.R
import com.common.ads.ad.Ad
import com.common.ads.ad.NativeView
import com.common.infrastructure.T
import com.renlato.vpn.ad.ChangeVpnInterAd
import com.renlato.vpn.http.HttpHelper
import com.renlato.vpn.logic.VpnStateService.ErrorState
import com.renlato.vpn.logic.VpnStateService.State
import com.renlato.vpn.service.GeoService
import com.renlato.vpn.ui.base.VpnActivity
import com.renlato.vpn.utils.StatusBar
import com.google.firebase.analytics.FirebaseAnalytics

class HomeActivity : VpnActivity() {


    companion object {
        private val TAG: String = HomeActivity::class.java.getSimpleName()

        fun start(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("auto_connect", true)
            context.startActivity(intent)
        }
    }

    private lateinit var mServerBtn: TextView
    private lateinit var mConnectListener: View.OnClickListener
    private lateinit var mDisConnectListener: View.OnClickListener
    private lateinit var mProgress: ProgressBar
    private lateinit var mStateView: ImageView
    private lateinit var mStateText: TextView
    private lateinit var mBtnConnect: Button
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBar.darkMode(this)
        super.updateLocale()
        // The xor toggles the flag rather than setting it: a decor view that already hides
        // navigation would have the flag cleared.
        window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext)

        setContentView(R.layout.home_activity_main)

        // selectAd may return null, and in that case the ad view is left without content.
        Ad.selectAd(Ad.mainNativeAds)?.let {
            findViewById<NativeView>(R.id.ad).apply {
                show(it.adv, it.pos_id, it.unit_id)
            }
        }

        StatusBar.setMargin(mContext, findViewById(R.id.toolbar))
        initToolbar()

        // The !! throws if initToolbar did not install a support action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setHomeButtonEnabled(false)


        initData()
        findViewById<View>(R.id.toolbar).setOnClickListener { T.onClick() }
    }

    override fun onResume() {
        super.onResume()


        GeoService.getInstance(mContext).currentGeo?.let {
            mServerBtn.text = it.name+ " >>>"
        }

        // Clearing this flag means the next DisServerActivity skips its native ad until the flag
        // is set again; the check has the same effect as assigning false directly.
        if (com.renlato.vpn.ad.Constant.showAd) {
            com.renlato.vpn.ad.Constant.showAd = false
        }
        // Both paths disconnect when a tunnel appears up, whether isConnected or vpnInfo reports
        // it, and then vpnInfo.change() runs in every case.
        if (com.renlato.vpn.ad.Constant.changeServer) {
            com.renlato.vpn.ad.Constant.changeServer = false
            if (!isConnected) {
                if (vpnInfo!!.isConnect) {
                    disconnect()
                }
            } else {
                disconnect()
            }
            vpnInfo!!.change()
        }
    }


    private fun initData() {
        mProgress = findViewById(R.id.progress_connect)
        mStateView = findViewById(R.id.image_connect_state)
        mStateText = findViewById(R.id.text_connect_state)

        mBtnConnect = findViewById(R.id.button_connect)
        mServerBtn = findViewById(R.id.server_list_btn)
        connectAdFlow.targetView = mBtnConnect
        // The two listeners are created once and reused; updateVpnView switches the button's
        // behaviour by reassigning them instead of branching inside onClick.
        mConnectListener = VpnConnectListener()
        mDisConnectListener = VpnDisConnectListener()
    }


    inner class VpnConnectListener  : View.OnClickListener {

        override fun onClick(view: View) {
            firebaseAnalytics.logEvent("connect_serve", null)
            connect()
        }

    }

    inner class VpnDisConnectListener : View.OnClickListener {
        override fun onClick(view: View) {
            firebaseAnalytics.logEvent("disconnect_serve", null)
            disconnect()
        }

    }

    /**
     * 连接按钮
     *
     * @param view 点击的View
     */
    @Suppress("UNUSED_PARAMETER")
    fun onConnectClicked(view: View) {
        // Toggles on the base class's isConnected, bypassing the analytics logging done by the two
        // listener classes.
        if (isConnected) {
            super.disconnect()
        } else {
            super.connect()
        }
    }

    /**
     * 点击按钮
     *
     * @param view 点击的View
     */
    @Suppress("UNUSED_PARAMETER")
    fun zoneClick(view: View?) {
        firebaseAnalytics.logEvent("change_serve", null)
        // The interstitial load starts before LocationActivity opens.
        ChangeVpnInterAd.load(this, Ad.selectAd(Ad.changeVpnAds))
        val intent = Intent(this, LocationActivity::class.java)
        startActivity(intent)
    }


    override fun updateVpnView(
            state: State?,
            profileName: String?,
            errorText: String?,
            errorState: ErrorState?
    ) {

        // Logging runs before the error check, so failed attempts are reported too.
        reportLog(profileName, state, errorState, errorText)
        if (reportError(errorState, errorText)) {
            return
        }
        // The bar is reset because reportError may have left it determinate during a retry
        // countdown.
        mProgress.isIndeterminate = true
        when (state) {
            State.DISABLED -> {
                mProgress.visibility = View.GONE
                mStateText.visibility = View.VISIBLE
                mStateText.setText(R.string.vpn_state_disabled)
                mStateText.setTextColor(resources.getColor(R.color.vpn_state_success))
                mStateView.setImageResource(R.drawable.state_connecting)

                mBtnConnect.setText(R.string.action_text_connect)
                mBtnConnect.setOnClickListener(mConnectListener)
            }

            State.CONNECTING -> {
                mProgress.isIndeterminate = true
                mProgress.visibility = View.VISIBLE
                mStateText.visibility = View.VISIBLE
                mStateText.setText(R.string.vpn_state_connecting)
                mStateText.setTextColor(resources.getColor(R.color.vpn_state_connecting))
                mStateView.setImageResource(R.drawable.state_connecting)

                mBtnConnect.text = getString(R.string.action_text_cancel)
                mBtnConnect.setOnClickListener(mDisConnectListener)
            }

            State.CONNECTED -> {
                mProgress.visibility = View.GONE
                mStateText.setText(R.string.vpn_state_connected)
                mStateView.setImageResource(R.drawable.state_connected)
                mStateText.setTextColor(resources.getColor(R.color.vpn_state_success))

                mBtnConnect.text = getString(R.string.action_text_disconnect)
                mBtnConnect.setOnClickListener(mDisConnectListener)

            }

            // The click listener is removed, so taps do nothing until the state changes.
            State.DISCONNECTING -> {
                mProgress.isIndeterminate = true
                mProgress.visibility = View.VISIBLE
                mStateText.visibility = View.VISIBLE
                mStateText.setText(R.string.vpn_state_disconnecting)
                mStateView.setImageResource(R.drawable.state_connecting)

                mBtnConnect.text = getString(R.string.vpn_state_disconnecting)
                mBtnConnect.setOnClickListener(null)
            }
            else -> {
            }
        }


    }


    /**
     * Returns true for any errorState other than NO_ERROR, including null, so a null state is also
     * drawn as an error using errorText.
     */
    private fun reportError(error: ErrorState?, errorText: String?): Boolean {
        if (error == ErrorState.NO_ERROR) {
            return false
        }

        mStateText.visibility = View.VISIBLE
        mStateText.text=errorText
        mStateView.setImageResource(R.drawable.state_connect_failed)
        mStateText.setTextColor(resources.getColor(R.color.vpn_state_error))

        // During a countdown the bar becomes determinate; for example, retryTimeout 10 and retryIn
        // 7 give max 10, progress 7 and the plural text for 7. If retryIn is 0 but retryTimeout is
        // positive, the bar is left as it was.
        val retryIn = vpnService!!.retryIn
        if (retryIn > 0) {

            mProgress.isIndeterminate = false
            mProgress.max = vpnService!!.retryTimeout
            mProgress.progress = retryIn
            mProgress.visibility = View.VISIBLE

            mStateText.text = resources.getQuantityString(R.plurals.vpn_retry_in, retryIn, retryIn)
            mBtnConnect.setText(R.string.action_text_cancel)
            mBtnConnect.setOnClickListener(mDisConnectListener)
        } else if (vpnService!!.retryTimeout <= 0) {
            mProgress.visibility = View.GONE
        }
        // This overrides the cancel button set during a countdown, so the user can start a fresh
        // connect.
        if (error === ErrorState.SERVICE_UNAVAILABLE) {
            mBtnConnect.setText(R.string.action_text_connect)
            mBtnConnect.setOnClickListener(mConnectListener)
        }

        return true
    }


    /**
     * Sends nothing without a profile name or when currentProfileId is 0.
     */
    private fun reportLog(profileName: String?,
                          state: State?,
                          errorState: ErrorState?,
                          errorText: String?) {
        if (TextUtils.isEmpty(profileName)) return
        val serverId = currentProfileId
        if (serverId == 0) return

        // While connecting, a log is sent only when retryIn equals retryTimeout (for example, both
        // 10) and an error is present.
        if (state == State.CONNECTING &&
                vpnService!!.retryIn == vpnService!!.retryTimeout
                && errorState != ErrorState.NO_ERROR) {


            HttpHelper.postConnectLog(
                    mContext, profileName, serverId,
                    state.toString(), errorState.toString(), errorText)

        } else if (state == State.DISABLED && errorState != ErrorState.NO_ERROR
                || state == State.CONNECTED) {

            HttpHelper.postConnectLog(
                    mContext, profileName, serverId,
                    state.toString(), errorState.toString(), errorText)

        }
    }
}
