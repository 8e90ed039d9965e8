/*
 * Checks the two screens that follow a connect and a disconnect, ConnectSuccessActivity and
 * DisServerActivity, either reached through a full run from home or opened directly with open().
 * setUp resets static flags (showAd, changeServer, RewardedAdGG's close and reward) and sets
 * VpnServerInfo's profile, which both screens read; some tests change that profile while a screen
 * is open. pingThreads finds live threads with a frame in ConnectSuccessActivity's onCreate, which
 * is how tests see whether that screen's pinging has ended.
 */
package com.renlato.vpn.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.akin.cleaner.hrratingstar.HrRatingBar
import com.base.vpn.AppHost
import com.base.vpn.R
import com.common.ads.Position
import com.common.ads.ad.Ad
import com.common.ads.ad.RewardedAdGG
import com.renlato.vpn.Constants
import com.renlato.vpn.ad.CompleteBackAd
import com.renlato.vpn.ad.Constant
import com.renlato.vpn.model.ServerProfileVO
import com.renlato.vpn.refactor.VpnInfoLoader
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServers

@RunWith(RobolectricTestRunner::class)
class ResultScreensTest {
    private lateinit var h: AppHost

    @Before
    fun setUp() {
        StubServers.reset()
        Constant.showAd = false
        Constant.changeServer = false
        RewardedAdGG.close = true
        RewardedAdGG.reward = false
        h = AppHost()
        VpnServerInfo.instance.profile.value = ServerProfileVO(1, "US East", "vpn1.vpn-service.example")
    }

    private fun open(cls: Class<*>) {
        // Started from the application context, so it needs FLAG_ACTIVITY_NEW_TASK; h.follow()
        // runs before its views are read.
        h.app.startActivity(Intent(h.app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        h.follow()
    }

    private fun text(id: Int) = h.view<TextView>(id).text.toString()

    @Test
    fun connectShowsSuccessScreenThenDisconnectShowsReport() {
        VpnInfoLoader.setId(h.app, 1)
        h.launch()
        assertTrue(h.idleUntil { h.top is HomeActivity })
        h.view<Button>(R.id.button_connect).performClick()
        assertTrue(h.idleUntil(8000) { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.ok) != null })
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.ok).performClick()
        assertTrue(h.idleUntil(8000) { h.top is ConnectSuccessActivity })
        assertEquals(h.app.getString(R.string.acc_success), ShadowToast.getTextOfLatestToast())
        assertTrue(h.screen().containsAll(listOf("US East", "vpn1.vpn-service.example")))
        // The elapsed time shows as hh:mm:ss; this waits up to 5 s for two seconds to pass.
        assertTrue(h.idleUntil(5000) { text(R.id.during) == "00:00:02" })
        assertTrue(text(R.id.ping).matches(Regex("\\d+ms")))
        assertEquals(View.VISIBLE, h.view<View>(R.id.ad).visibility)
        assertEquals(View.VISIBLE, h.view<View>(R.id.rate_contaner).visibility)
        // The back ad is loaded while the success screen is open, and closing the screen shows it,
        // so isLoaded turns false.
        val backAd = CompleteBackAd.ad!!
        assertTrue(backAd.isLoaded)
        h.top.finish()
        assertTrue(h.idleUntil(3000) { h.top is HomeActivity })
        assertFalse(backAd.isLoaded) // shown

        h.view<Button>(R.id.button_connect).performClick()
        assertTrue(h.idleUntil(8000) { h.top is DisServerActivity })
        // The report fills in the IP only after a lookup, so this waits up to 3 s for it.
        assertTrue(h.idleUntil(3000) { text(R.id.tv_ip) == "127.0.0.11" })
        assertEquals("Connect the report", text(R.id.TvTitle))
        assertEquals("US East", text(R.id.serverName))
        // Both sides use fixed-width hh:mm:ss, so comparing strings compares times.
        assertTrue(text(R.id.serverTime) >= "00:00:02")
        h.view<View>(R.id.backLayout).performClick()
        assertTrue(h.idleUntil(2000) { h.top is HomeActivity })
    }

    private fun pingThreads() = Thread.getAllStackTraces().filter { (t, trace) ->
        t.isAlive && trace.any { it.className == ConnectSuccessActivity::class.java.name && it.methodName.startsWith("onCreate") }
    }.keys

    @Test
    fun unresolvableGatewayCrashesNeitherResultScreen() {
        val crashes = ArrayList<Throwable>()
        // Collects uncaught exceptions from every thread, the ping thread included; an empty list
        // at the end means neither screen threw.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        VpnServerInfo.instance.profile.value = ServerProfileVO(2, "Nowhere", "nowhere.vpn-service.example")
        open(ConnectSuccessActivity::class.java)
        h.idleUntil(1000) // the lookup fails and the ping thread ends
        assertTrue(pingThreads().isEmpty())
        VpnServerInfo.instance.profile.value = ServerProfileVO(1, "US East", "vpn1.vpn-service.example")
        assertTrue(h.idleUntil(1000) { h.screen().contains("US East") })
        open(DisServerActivity::class.java)
        VpnServerInfo.instance.profile.value = ServerProfileVO(2, "Nowhere", "nowhere.vpn-service.example")
        h.idleUntil(1000)
        assertEquals("Nowhere", text(R.id.serverName))
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun pingingEndsWhenSuccessScreenCloses() {
        // Tests share one process, so threads from earlier tests are subtracted.
        val earlier = pingThreads() // those of screens that other tests left open
        open(ConnectSuccessActivity::class.java)
        assertTrue(h.idleUntil(3000) { (pingThreads() - earlier).isNotEmpty() })
        val pinging = pingThreads() - earlier
        h.top.finish()
        h.follow()
        // Waits up to 5 s per thread for it to end after the screen closed.
        pinging.forEach { it.join(5000) }
        assertTrue(pinging.none { it.isAlive })
    }

    @Test
    fun reportShowsDurationAndNativeAdWhileShowAdSet() {
        // Gives the report's native placement a google position; with showAd set, the report shows
        // a native ad.
        Ad.deal(mapOf("dis_server_native" to listOf(Position("u-dis", "google", "gg-dis", 2))))
        Constant.showAd = true
        // 90 s ago gives "00:01:30", or a little more by the time it is read, so only the prefix
        // is checked.
        Constants.connectTime = System.currentTimeMillis() - 90_000
        open(DisServerActivity::class.java)
        assertTrue(text(R.id.serverTime).startsWith("00:01:3")) // Util.format of 90 s
        assertTrue(h.idleUntil(2000) { h.view<View>(R.id.native_ad).visibility == View.VISIBLE })
    }

    @Test
    fun ratingAbove3OpensStoreListing3OrLessThanksAndNeitherAsksAgain() {
        // Opens the success screen, waits for the animation, taps star number star (child star -
        // 1), checks the rating row and animation hide, and returns the activity started, if any.
        fun rate(star: Int): Intent? {
            open(ConnectSuccessActivity::class.java)
            assertEquals(View.VISIBLE, h.view<View>(R.id.rate_contaner).visibility)
            assertTrue(h.idleUntil(2000) { h.view<LottieAnimationView>(R.id.animation).composition != null })
            h.view<HrRatingBar>(R.id.my_bar).getChildAt(star - 1).performClick()
            assertEquals(View.GONE, h.view<View>(R.id.rate_contaner).visibility)
            assertEquals(View.GONE, h.view<View>(R.id.animation).visibility)
            return shadowOf(h.app).nextStartedActivity
        }
        // Four stars open the store listing in the market app; reopening the screen no longer
        // shows the rating row.
        val store = rate(4)!!
        assertEquals("market://details?id=com.base.vpn", store.dataString)
        assertEquals("com.android.vending", store.`package`)
        open(ConnectSuccessActivity::class.java)
        assertEquals(View.GONE, h.view<View>(R.id.rate_contaner).visibility)

        // Clearing these preferences makes the rating row show again; three stars start no
        // activity and only show a thank-you toast.
        h.app.getSharedPreferences("clean_sp", 0).edit().clear().commit()
        assertNull(rate(3))
        assertEquals("Thank you for your rating, we will do better", ShadowToast.getTextOfLatestToast())
    }
}
