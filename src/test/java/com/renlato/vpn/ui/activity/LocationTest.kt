/*
 * Covers the server list opened from home's server button: each test launches to HomeActivity,
 * opens LocationActivity, reads the RecyclerView rows by server name and checks the check mark,
 * latency text and what home shows after a choice. Private state is reached by reflection: setUp
 * clears GeoService's singleton so every test starts with fresh preferences, and pingThread reads
 * LocationActivity's pingManager and PingManager's thread to see pinging start and stop. Four
 * entries are expected: the fastest-server entry and three servers from the API.
 */
package com.renlato.vpn.ui.activity

import android.app.ProgressDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.vpn.AppHost
import com.base.vpn.R
import com.renlato.vpn.ad.ChangeVpnInterAd
import com.renlato.vpn.ad.Constant
import com.renlato.vpn.http.PingManager
import com.renlato.vpn.refactor.VpnInfoLoader
import com.renlato.vpn.service.GeoService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private lateinit var host: AppHost

    @Before
    fun setUp() {
        StubServers.reset()
        Constant.changeServer = false
        // GeoService is a singleton holding the previous test's preferences.
        GeoService::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        host = AppHost()
        host.launch()
        assertTrue(host.idleUntil { host.top is HomeActivity })
    }

    private fun serverButton() = host.view<TextView>(R.id.server_list_btn).text.toString()

    /** Taps the server button and waits for the list: "fastest server" plus the API's three. */
    private fun openList(): LocationActivity {
        host.view<View>(R.id.server_list_btn).performClick()
        // Waits for all four entries, then 300 ms more so the RecyclerView has bound its rows.
        assertTrue(host.idleUntil { (host.top as? LocationActivity)?.mGeoList?.size == 4 })
        host.idleUntil(300)
        return host.top as LocationActivity
    }

    /** Rows by server name: the latency text and whether the check shows. */
    private fun rows(): Map<String, View> {
        val list = host.view<RecyclerView>(R.id.list)
        // Only child views currently laid out are seen; the tests rely on all four rows being on
        // screen.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.name).text.toString() }
    }

    /**
     * The !! fails the test if no row has that name.
     */
    private fun speed(name: String) = rows()[name]!!.findViewById<TextView>(R.id.speed).text.toString()
    private fun checked(name: String) = rows()[name]!!.findViewById<View>(R.id.check).visibility == View.VISIBLE

    /** The thread PingManager pings the rows' hosts on while the list is in front. */
    private fun pingThread(screen: LocationActivity): Thread? {
        val pm = LocationActivity::class.java.getDeclaredField("pingManager").apply { isAccessible = true }.get(screen)
        // Three pings, one per API server; the fastest-server entry has none.
        assertEquals(3, (pm as PingManager).pings.size)
        // Returns null once pinging has stopped and the field was cleared.
        return PingManager::class.java.getDeclaredField("thread").apply { isAccessible = true }.get(pm) as Thread?
    }

    @Test
    fun choosingAServerMakesItCurrentAndShowsTheInterstitial() {
        assertEquals("Fastest Server >>>", serverButton())
        val screen = openList()
        val pinging = pingThread(screen)!!
        assertTrue(pinging.isAlive)
        // The latest dialog is a progress dialog, already dismissed once the list has loaded.
        assertFalse((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)
        assertEquals(setOf("Fastest Server", "US East", "EU West", "Asia Down"), rows().keys)
        assertTrue(checked("Fastest Server"))
        assertFalse(checked("EU West"))
        // The server-change interstitial is loaded while the list is open.
        assertTrue(ChangeVpnInterAd.ad!!.isLoaded())

        // Choosing another server sets changeServer, returns home and stores id 2 in both
        // GeoService and VpnInfoLoader.
        rows()["EU West"]!!.performClick()
        assertTrue(Constant.changeServer)
        assertTrue(host.idleUntil { host.top is HomeActivity })
        host.idleUntil(300)
        assertFalse(ChangeVpnInterAd.ad!!.isLoaded()) // shown as the list closed
        assertEquals("EU West >>>", serverButton())
        assertEquals(2, GeoService.getInstance(host.app).currentGeo.id)
        assertEquals(2, VpnInfoLoader.getId(host.app))
        // Waits up to 5 s for the ping thread to end and the field to be cleared.
        assertTrue(host.idleUntil(5000) { !pinging.isAlive && pingThread(screen) == null })

        // Reopening the list moves the check mark to the newly chosen server.
        openList()
        assertTrue(checked("EU West"))
        assertFalse(checked("Fastest Server"))
    }

    @Test
    fun unreachableServerShowsTimeout() {
        val screen = openList()
        // An unreachable host shows "timeout" and stores speed -1, while a reachable one stores 0
        // or more.
        assertTrue(host.idleUntil(5000) { speed("Asia Down") == "timeout" })
        assertEquals(-1, screen.mGeoList.first { it.id == 3 }.speed)
        assertTrue(screen.mGeoList.first { it.id == 1 }.speed >= 0)
    }

    @Test
    fun choosingTheCurrentServerAgainIsNoChange() {
        openList()
        // Tapping the current entry leaves changeServer false and the stored id at 0.
        rows()["Fastest Server"]!!.performClick()
        assertFalse(Constant.changeServer)
        assertTrue(host.idleUntil { host.top is HomeActivity })
        assertEquals("Fastest Server >>>", serverButton())
        assertEquals(0, VpnInfoLoader.getId(host.app))
    }
}
