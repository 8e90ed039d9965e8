/*
 * An abstract base activity that binds to VpnStateService and turns its state changes into calls
 * to the abstract updateVpnView. onCreate binds the service and starts a VpnInfoLoader fetch, and
 * onServiceConnected stores the service, registers the state listener and may start an automatic
 * connect. connect() gets a server profile from vpnInfo and builds a bundle for it. It asks for
 * VPN permission when needed, and then the service connects with that bundle. VPNStateListener
 * sends CONNECTED and other states through connectAdFlow before the view refreshes, and
 * disconnect() also waits on connectAdFlow before the service stops.
 */
package com.renlato.vpn.ui.base

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.renlato.vpn.Constants
import com.renlato.vpn.Vpn
import com.renlato.vpn.ad.Constant
import com.renlato.vpn.ad.ConnectAdFlow
import com.renlato.vpn.core.R
import com.renlato.vpn.data.VpnProfile
import com.renlato.vpn.http.HttpHelper
import com.renlato.vpn.logic.VpnStateService
import com.renlato.vpn.model.ServerProfileVO
import com.renlato.vpn.refactor.VpnInfoLoader
import com.renlato.vpn.ui.activity.ConnectSuccessActivity
import com.renlato.vpn.ui.activity.DisServerActivity
import com.renlato.vpn.ui.activity.VpnServerInfo
import com.renlato.vpn.utils.ShareUtils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

abstract class VpnActivity : ImmersiveActivity() {
    protected var vpnService: VpnStateService? = null
        private set
    private var mStateListener: VpnStateService.VpnStateListener? = null
    private var mServiceConnection: ServiceConnection? = null
    protected var vpnInfo: VpnInfoLoader? = null
    protected var connectAdFlow = ConnectAdFlow(this)
    /**
     * Holds the serialized VpnProfile under "profile" and its id under "b01", so onActivityResult
     * can resend the same bundle after the permission prompt.
     */
    private var mProfileInfo: Bundle? = null
    // Run once the service reports DISABLED after a successful connection
    var disRunnable: Runnable? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mStateListener = VPNStateListener(this)
        mServiceConnection = VPNServiceConnection(this)
        // Binding is asynchronous, so vpnService stays null until onServiceConnected runs, and
        // most callers test it before use.
        bindService(Intent(this, VpnStateService::class.java), mServiceConnection!!, Context.BIND_AUTO_CREATE)
        vpnInfo = VpnInfoLoader(this)
        vpnInfo!!.fetch()
    }

    public override fun onStart() {
        super.onStart()
        if (vpnService != null) {
            // If the service is not yet bound here, onServiceConnected registers the listener
            // instead. This call covers a start that follows an earlier onStop.
            vpnService!!.registerListener(mStateListener!!)
            updateVpnView()
        }
    }

    public override fun onStop() {
        if (vpnService != null) {
            vpnService!!.unregisterListener(mStateListener!!)
        }
        super.onStop()
    }

    override fun onDestroy() {
        connectAdFlow.onDestroy()
        if (mServiceConnection != null) {
            // Pairs with the bindService call in onCreate.
            unbindService(mServiceConnection!!)
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Continues the connection that was paused for VPN permission, using the profile
            // bundle saved before the request; a refusal shows the service's state again.
            RC_VPN_PREPARE -> if (vpnService != null) {
                if (resultCode == RESULT_OK) vpnService!!.connect(mProfileInfo, true) else updateVpnView()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    protected fun connect() {
        // The CONNECTING state is shown before any server profile is fetched, so the user sees
        // progress during the lookup.
        updateVpnView(VpnStateService.State.CONNECTING, "", "", VpnStateService.ErrorState.NO_ERROR)
        // The first observer receives the chosen profile and the second receives an error text.
        // Both end with vpnInfo.disconnect().
        vpnInfo!!.connect(this,
            Observer { profile: ServerProfileVO ->
                connect(profile)
                VpnServerInfo.instance.profile.postValue(profile)
                vpnInfo!!.disconnect()
            },
            Observer { error: String ->
                if (vpnService != null) {
                    // On error the service is marked SERVICE_UNAVAILABLE, the failure is logged,
                    // the view shows DISABLED with err_unreachable, and the raw error text appears
                    // in a dialog.
                    vpnService!!.setError(VpnStateService.ErrorState.SERVICE_UNAVAILABLE)
                }
                HttpHelper.postConnectLog(mContext, "", 0, "GetServerError", "", error)
                updateVpnView(VpnStateService.State.DISABLED, "",
                    getString(R.string.err_unreachable),
                    VpnStateService.ErrorState.SERVICE_UNAVAILABLE)
                val builder = AlertDialog.Builder(this)
                builder.setMessage(error)
                builder.setPositiveButton(android.R.string.ok, null)
                val dialog = builder.create()
                dialog.show()
                vpnInfo!!.disconnect()
            })
    }

    protected fun disconnect() {
        // DISCONNECTING is shown at once. The service only disconnects when connectAdFlow calls
        // back, and after that the view reads the service's real state.
        updateVpnView(VpnStateService.State.DISCONNECTING, "", "", VpnStateService.ErrorState.NO_ERROR)
        vpnInfo!!.disconnect()
        connectAdFlow.disconnect {
            Log.e(TAG, "real disconnect: ")
            if (vpnService != null) {
                vpnService!!.disconnect()
            }
            updateVpnView()
        }
    }

    protected val isConnected: Boolean
        get() {
            if (vpnService == null) return false
            // True for CONNECTED or CONNECTING, but only with NO_ERROR. For example, CONNECTING
            // with SERVICE_UNAVAILABLE gives false.
            return (vpnService!!.errorState === VpnStateService.ErrorState.NO_ERROR)
                    && (vpnService!!.state === VpnStateService.State.CONNECTED
                    || vpnService!!.state === VpnStateService.State.CONNECTING)
        }
    protected val currentProfileId: Int
        get() {
            var profileId = 0
            // Gives 0 until a profile bundle has been built by connect(profile).
            if (mProfileInfo != null) profileId = mProfileInfo!!.getInt("b01", 0)
            return profileId
        }

    fun updateVpnView() {
        // Precondition: vpnService must already be bound, because it is dereferenced without a
        // null check.
        val name = if (vpnService!!.profile != null) vpnService!!.profile.name else ""
        updateVpnView(vpnService!!.state, name, vpnService!!.errorText, vpnService!!.errorState)
    }

    private fun connect(profile: ServerProfileVO) {
        mProfileInfo = Bundle()
        val vpnProfile: VpnProfile = profile.clone()
        vpnProfile.setSelectedAppsHandling(0)
        mProfileInfo!!.putSerializable("profile", vpnProfile)
        // The profile is converted to a VpnProfile with app handling set to 0 and stored next to
        // its id.
        mProfileInfo!!.putInt("b01", profile.id)
        // Ask the user for VPN permission first; the connection continues in onActivityResult
        val intent = VpnService.prepare(this)
        if (intent != null) {
            startActivityForResult(intent, RC_VPN_PREPARE)
            return
        }
        // When already connected or connecting without error, the new bundle is kept but no second
        // connect request is sent.
        if (isConnected) return
        if (vpnService != null) {
            vpnService!!.connect(mProfileInfo, true)
        }
    }

    protected abstract fun updateVpnView(state: VpnStateService.State?, profileName: String?,
                                         errorText: String?, errorState: VpnStateService.ErrorState?)

    inner class VPNStateListener(private val activity: VpnActivity) : VpnStateService.VpnStateListener {
        override fun stateChanged() {
            Log.e(TAG, "stateChanged: " + vpnService!!.state)
            // The flag is cleared on every change and set again only in the CONNECTED branch.
            Vpn.setConnected(false)
            // disRunnable is set on CONNECTED and run once on the next DISABLED, so one
            // connect-then-disable cycle opens DisServerActivity once. DISABLED also falls through
            // to the else branch below.
            if (vpnService!!.state === VpnStateService.State.DISABLED) {
                disRunnable?.run()
                disRunnable = null
            }
            if (vpnService!!.state === VpnStateService.State.CONNECTED) {
                disRunnable = Runnable { startActivity(Intent(this@VpnActivity, DisServerActivity::class.java)) }
                Vpn.setConnected(true)
                Firebase.analytics.logEvent("vpn_connected", null)
                // The view refresh, the start times and the success-screen observer all wait until
                // connectAdFlow invokes this callback.
                connectAdFlow.onConnectState {
                    Log.e(TAG, "stateChanged: updateUI")
                    activity.updateVpnView()
                    VpnServerInfo.instance.startTime = System.currentTimeMillis()
                    Constants.connectTime = System.currentTimeMillis()
                    // Opens the success screen on the next resume; removed on the resume after that
                    lifecycle.addObserver(object : LifecycleEventObserver {
                        private var r1: Runnable? = Runnable { ConnectSuccessActivity.start(activity) }
                        private var r2: Runnable? = null
                        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                            // The first ON_RESUME runs r1, clears it and returns. The next
                            // ON_RESUME finds r1 null and removes this observer.
                            if (event != Lifecycle.Event.ON_RESUME) return
                            if (r1 != null) {
                                r1!!.run()
                                r1 = null
                                return
                            }
                            if (r2 != null) {
                                r2!!.run()
                                r2 = null
                            }
                            lifecycle.removeObserver(this)
                        }
                    })
                }
            } else {
                // Any state other than CONNECTED, including CONNECTING, saves the elapsed connect
                // time under "totalTime" before startTime is reset to -1.
                ShareUtils.setLongValue(this@VpnActivity, "totalTime", VpnServerInfo.instance.getConnectTime())
                connectAdFlow.onDisconnectState()
                VpnServerInfo.instance.startTime = -1L
                activity.updateVpnView()
            }
        }
    }

    inner class VPNServiceConnection(private val activity: VpnActivity) : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            vpnService = (iBinder as VpnStateService.LocalBinder).service
            vpnService!!.registerListener(activity.mStateListener!!)
            activity.updateVpnView()
            // The observer is tied to this activity's lifecycle, and each user_timeout value is
            // passed to the service.
            Constant.user_timeout.observe(this@VpnActivity, { timeout: Int -> vpnService!!.setUserTimeout(timeout) })
            // The auto_connect extra is used once: it is cleared on the intent so that a later
            // rebind does not connect again.
            if (!intent.getBooleanExtra("auto_connect", false)) return
            intent.putExtra("auto_connect", false)
            connect()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Clearing the reference makes the null checks skip service calls until the service
            // binds again.
            vpnService = null
        }
    }

    companion object {
        /**
         * The request code given to startActivityForResult for the VPN permission intent and
         * matched in onActivityResult.
         */
        private const val RC_VPN_PREPARE = 8
        internal val TAG = VpnActivity::class.java.simpleName
    }
}
