/*
 * Drives the home screen end to end through AppHost: each test stores a server id, launches, waits
 * for HomeActivity, taps the connect button and follows the VPN service's state, the texts shown
 * and the screens that open next. StubServers answers the app's HTTP calls; setUp resets its
 * overrides and recorded logs, and single tests override one endpoint to force a config or a
 * failure. Constant.changeServer is static and cleared so no earlier test's server choice carries
 * over. In these tests id 1 connects, id 3 is unreachable and id 99 is unknown to the server
 * lookup.
 */
package com.renlato.vpn.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.base.vpn.AppHost
import com.base.vpn.R
import com.renlato.vpn.ad.Constant
import com.renlato.vpn.ad.DcAd
import com.renlato.vpn.logic.VpnStateService.ErrorState
import com.renlato.vpn.logic.VpnStateService.State
import com.renlato.vpn.refactor.VpnInfoLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import stubs.server.StubServers

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var host: AppHost

    @Before
    fun setUp() {
        StubServers.reset()
        Constant.changeServer = false
        host = AppHost()
    }

    /**
     * The id must be stored before launch so home reads it when it starts.
     */
    private fun home(serverId: Int) {
        VpnInfoLoader.setId(host.app, serverId)
        host.launch()
        assertTrue(host.idleUntil { host.top is HomeActivity })
    }

    private fun tapConnect() = host.view<Button>(R.id.button_connect).performClick()
    private fun stateText() = host.view<TextView>(R.id.text_connect_state).text.toString()
    private fun button() = host.view<Button>(R.id.button_connect).text.toString()
    private fun str(id: Int) = host.app.getString(id)

    @Test
    fun connectThenDisconnect() {
        home(1)
        tapConnect()
        // The connecting text appears synchronously on the click, before any idling.
        assertEquals(str(R.string.vpn_state_connecting), stateText())
        // Connecting first shows a dialog with an ok button; pressing it leads on to the success
        // screen.
        assertTrue(host.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.ok) != null })
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.ok).performClick()
        assertTrue(host.idleUntil { host.top is ConnectSuccessActivity })
        assertTrue(ShadowToast.showedToast("Has been accelerated for you"))
        // The service reports its state to the server; this waits for the log entry with id 1 and
        // CONNECTED.
        assertTrue(host.idleUntil { StubServers.connectLogs.any { "\"id\":1,\"state\":\"CONNECTED\"" in it } })
        host.top.finish()
        assertTrue(host.idleUntil { host.top is HomeActivity })
        assertEquals(State.CONNECTED, host.service.state)
        assertEquals(str(R.string.vpn_state_connected), stateText())
        assertEquals(str(R.string.action_text_disconnect), button())
        // createdFromResId shows which drawable the state icon was set from.
        assertEquals(R.drawable.state_connected,
            shadowOf(host.view<ImageView>(R.id.image_connect_state).drawable).createdFromResId)

        // A second tap disconnects: the text changes at once, then the report screen opens with
        // the service already DISABLED.
        tapConnect()
        assertEquals(str(R.string.vpn_state_disconnecting), stateText())
        assertTrue(host.idleUntil { host.top is DisServerActivity })
        assertEquals(State.DISABLED, host.service.state)
        host.top.finish()
        // Gives home a second to refresh after the report closes.
        host.idleUntil(1000)
        assertTrue(host.top is HomeActivity)
        assertEquals(str(R.string.vpn_state_disabled), stateText())
        assertEquals(str(R.string.action_text_connect), button())
    }

    @Test
    fun declinedVpnPermissionConnectsNothing() {
        home(1)
        val consent = Intent("test.vpn.consent")
        // A non-null prepare result makes VpnService.prepare ask for consent, which the test then
        // answers with RESULT_CANCELED.
        ShadowVpnService.setPrepareResult(consent)
        tapConnect()
        assertTrue(host.idleUntil { shadowOf(host.top).peekNextStartedActivityForResult() != null })
        shadowOf(host.top).receiveResult(consent, Activity.RESULT_CANCELED, null)
        host.idleUntil(1000)
        assertEquals(State.DISABLED, host.service.state)
        assertEquals(str(R.string.vpn_state_disabled), stateText())
        assertEquals(str(R.string.action_text_connect), button())
    }

    @Test
    fun closingHomeWhileConnectAdsLoadShowsNoRewardOffer() {
        // The interstitial fails to load, so the connect flow waits for its 3 s fallback.
        StubServers.override("/v1/sdk/cfg", """{"code":0,"message":"ok","result":{"pos":{
            "connect_or_disconnect":[{"unit_id":"u-cod-1","adv":"google","pos_id":" ","ad_type":3}],
            "reward":[{"unit_id":"u-reward-1","adv":"google","pos_id":"gg-reward-1","ad_type":4}]}}}""")
        // Clearing DcAd makes the connect flow load a fresh ad, which fails here.
        DcAd.ad = null
        home(1)
        tapConnect()
        assertTrue(host.idleUntil { host.service.state == State.CONNECTED })
        // Home closes while the 3 s fallback is still pending; idling 6 s covers it, and no dialog
        // at all means the reward offer never appeared.
        host.top.finish()
        host.follow()
        host.idleUntil(6000)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun failedServerLookupShowsTheMessageAndConnectWorksAgain() {
        // Taps connect, dismisses the alert that follows (checking its message when given) and
        // checks the service and home are back to a connectable state.
        fun failsWith(message: String?) {
            tapConnect()
            assertTrue(host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (message != null) assertEquals(message, shadowOf(dialog).message)
            dialog.dismiss()
            assertEquals(ErrorState.SERVICE_UNAVAILABLE, host.service.errorState)
            assertEquals(str(R.string.err_unreachable), stateText())
            assertEquals(str(R.string.action_text_connect), button())
        }
        home(99)
        failsWith("server not found")
        // With the server API down even the valid id 1 fails, and the message is not checked.
        StubServers.vpnApiDown.set(true)
        VpnInfoLoader.setId(host.app, 1)
        failsWith(null)
        StubServers.vpnApiDown.set(false)
        tapConnect()
        assertTrue(host.idleUntil { host.service.state == State.CONNECTED })
        // Once the API is back, the same tap connects and the profile comes from server 1.
        assertEquals("US East", host.service.profile.name)
    }

    @Test
    fun unreachableGatewayCountsDownFromTheUserTimeoutRetriesAndCancels() {
        // The timeout arrives as a string "3" and still sets a 3-second countdown.
        StubServers.override("/v1/app/mobile/conf", """{"code":0,"message":"ok","result":{"user_timeout":"3"}}""")
        home(3)
        tapConnect()
        // retryIn 2 means one second has passed; the bar is determinate with max equal to the
        // timeout and progress equal to retryIn.
        assertTrue(host.idleUntil { host.service.retryIn == 2 })
        assertEquals(State.CONNECTING, host.service.state)
        assertEquals(ErrorState.UNREACHABLE, host.service.errorState)
        val bar = host.view<ProgressBar>(R.id.progress_connect)
        assertFalse(bar.isIndeterminate)
        assertEquals(3, bar.max)
        assertEquals(2, bar.progress)
        assertEquals(host.app.resources.getQuantityString(R.plurals.vpn_retry_in, 2, 2), stateText())
        assertEquals(str(R.string.action_text_cancel), button())
        // At zero it connects again, fails again and starts a new countdown, logged each time.
        assertTrue(host.idleUntil { StubServers.connectLogs.count { "\"id\":3,\"state\":\"CONNECTING\"" in it } == 2 })

        // During the countdown the button reads cancel, and tapping it disables the service.
        tapConnect()
        assertTrue(host.idleUntil { host.service.state == State.DISABLED })
        // Waiting 4 s, longer than the countdown, shows no retry fires after cancel and retryIn is
        // back at 0.
        host.idleUntil(4000)
        assertEquals(State.DISABLED, host.service.state)
        assertEquals(0, host.service.retryIn)
        assertEquals(str(R.string.vpn_state_disabled), stateText())
        assertEquals(str(R.string.action_text_connect), button())
    }
}
