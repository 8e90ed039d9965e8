/*
 * Tests the ad library under Robolectric with one blank Activity, running asynchronous loads and
 * timers by idling the paused main looper. Each test either shows a NativeView or loads and shows
 * one of the full-screen ad holders, then checks visibility, callback order, retry timing or the
 * statistics upload. The holders and limit counters are static, so reset() puts them back to known
 * values before every test. A position id of a single space is used wherever a load must fail.
 */
package com.common.ads.ad

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.common.ads.App
import com.common.ads.Position
import com.common.ads.R
import com.common.ads.ad.base.NativeAdCallback
import com.common.ads.ad.facebook.NativeAdFB
import com.common.infrastructure.T
import com.renlato.vpn.ad.ConnectOrDisAd
import com.renlato.vpn.ad.DcAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.server.StubServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdLibraryTest {
    /**
     * Built fresh for each test instance; setup() brings it to the resumed state so views attached
     * to it lay out and take clicks.
     */
    private val act = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Read through a getter on each use; posted work runs only when idle() or idleFor() is called,
     * which is how these tests control time.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Position is compared by value (it supports copy at the fail case below), so selectAd's
     * result can be checked with assertEquals.
     */
    private val gg = Position("u1", "google", "gg-1", 3)
    private val fb = Position("u2", "FB", "fb-1", 3)

    @Before
    fun reset() {
        StatisticAd.click_count_max = 3
        StatisticAd.click_count_max_fb = 3
        ConnectOrDisAd.ad = null
        // Showing a loaded rewarded ad consumes it (the rewarded test ends with isLoaded false),
        // so no test starts with one left over.
        if (RewardedAdGG.isLoaded()) RewardedAdGG.show(act, {}, {})
        looper.idle()
    }

    /**
     * Each call replaces the activity's content, so only the newest view stays attached; it starts
     * GONE so a successful show is seen as the switch to VISIBLE.
     */
    private fun nativeView(dark: Boolean) = NativeView(act,
        Robolectric.buildAttributeSet().addAttribute(R.attr.gnt_dark_bg, "$dark").build()
    ).also { act.setContentView(it, FrameLayout.LayoutParams(-1, -2)); it.visibility = View.GONE }

    /**
     * Walks children depth-first in index order, so the list follows layout order and can be
     * compared exactly.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun nativeViewShowsGoogleTemplateOrFbAdAndOtherTypesNothing() {
        val ad = listOf("Test ad", "This is a placeholder native ad.", "Open")
        // The dark flag picks the template: true expects templateSmall, false templateSmall2.
        for ((dark, id) in listOf(true to R.id.templateSmall, false to R.id.templateSmall2)) {
            val v = nativeView(dark)
            v.show("google", "gg-native")
            looper.idle()
            assertEquals(View.VISIBLE, v.visibility)
            assertEquals(ad, texts(v.findViewById(id)))
        }
        val f = nativeView(true)
        f.show("FB", "fb-native")
        looper.idle()
        assertEquals(View.VISIBLE, f.visibility)
        val fbTexts = texts(f.findViewById(R.id.native_ad_container))
        // The FB layout may hold further text views, so only containment of the three ad texts is
        // checked.
        assertTrue(fbTexts.toString(), fbTexts.containsAll(ad))
        val o = nativeView(true)
        o.show("admob", "x")
        looper.idle()
        // A type other than "google" or "FB" adds no child at all.
        assertEquals(0, o.childCount)
    }

    @Test
    fun clickReachingLimitHidesViewAndSelectAdSkipsThatNetwork() {
        StatisticAd.click_count_max = 1
        StatisticAd.click_count_max_fb = 1
        // Before any click both networks are available, so the first listed position wins.
        assertEquals(gg, Ad.selectAd(listOf(gg, fb)))
        for ((type, cta) in listOf("google" to R.id.gnt_cta, "FB" to R.id.native_ad_call_to_action)) {
            val v = nativeView(false)
            v.show(type, "native-1")
            looper.idle()
            assertEquals(View.VISIBLE, v.visibility)
            // With the limit at 1, this single click reaches it and the view hides at once.
            v.findViewById<View>(cta).performClick()
            assertEquals(View.GONE, v.visibility)
        }
        assertFalse(StatisticAd.isAvailable() || StatisticAdFb.isAvailable())
        // Once neither network is available, selectAd returns null rather than a position.
        assertNull(Ad.selectAd(listOf(gg, fb)))
    }

    @Test
    fun failedLoadRetriesTwiceTwoSecondsApart() {
        repeat(5) { T.onClick() }
        for (type in listOf("google", "FB")) {
            ShadowLog.clear()
            fun errors() = ShadowLog.getLogsForTag("T").count { it.msg.contains("native_ad: error") }
            // The blank id makes every load fail.
            nativeView(true).show(type, " ")
            looper.idle()
            // Timeline: the first error comes at once, none more by 1.8 s, the second by 2.2 s,
            // and after another 12 s there are exactly 3, so retries stop after two.
            assertEquals(1, errors())
            looper.idleFor(Duration.ofMillis(1800))
            assertEquals(1, errors())
            looper.idleFor(Duration.ofMillis(400))
            assertEquals(2, errors())
            looper.idleFor(Duration.ofSeconds(2))
            looper.idleFor(Duration.ofSeconds(10))
            assertEquals(3, errors())
        }
    }

    @Test
    fun connectOrDisAdRunsRunnableAfterCloseAndHideDropsIt() {
        for (p in listOf(gg, fb)) {
            var ran = 0
            ConnectOrDisAd.ad = null
            ConnectOrDisAd.load(act, p)
            // Shown before the load finishes, the runnable waits; idling delivers the load and
            // close, running it once.
            ConnectOrDisAd.show { ran++ }
            assertEquals(0, ran)
            looper.idle()
            assertEquals(1, ran)
            ConnectOrDisAd.load(act, p)
            looper.idle()
            ConnectOrDisAd.show { ran++ }
            // hide() right after show() drops the pending runnable, so the count stays 1.
            ConnectOrDisAd.hide()
            looper.idle()
            assertEquals(1, ran)
            // A loaded ad shown after hide() still runs r on close, and a load that fails runs it too.
            ConnectOrDisAd.load(act, p)
            looper.idle()
            ConnectOrDisAd.hide()
            ConnectOrDisAd.show { ran++ }
            looper.idle()
            assertEquals(2, ran)
            ConnectOrDisAd.ad = null
            // Clearing ad forces a fresh load with a blank id, which fails and still runs the
            // runnable.
            ConnectOrDisAd.load(act, p.copy(pos_id = " "))
            ConnectOrDisAd.show { ran++ }
            looper.idle()
            assertEquals(3, ran)
        }
    }

    @Test
    fun fbNativeAdReportsLoadShowAndErrorToItsListener() {
        val seen = ArrayList<String>()
        // The first id loads and shows; the blank second one fails, giving exactly one of each
        // callback in that order.
        for (id in listOf("fb-native", " ")) {
            val box = FrameLayout(act).also { act.setContentView(it) }
            NativeAdFB(act, id).apply {
                listener = object : NativeAdCallback {
                    override fun onLoaded() { seen += "loaded" }
                    override fun onError(ex: AdException) { seen += "error" }
                    override fun onShow() { seen += "show" }
                }
            }.show(box)
            looper.idle()
        }
        assertEquals(listOf("loaded", "show", "error"), seen)
    }

    @Test
    fun dcAdRunsRunnableWhenFreshLoadFinishesOrAtOnceWhenLoaded() {
        var ran = 0
        DcAd.ad = null
        // The first load's runnable waits for idle; the second finds the ad loaded and runs its
        // own at once, so 1 + 10 = 11 proves each ran once.
        DcAd.load(act, fb) { ran++ }
        assertEquals(0, ran)
        looper.idle()
        DcAd.load(act, fb) { ran += 10 }
        assertEquals(11, ran)
    }

    @Test
    fun rewardedRunsOnLoadRewardsThenClosesAndNeedsFreshLoad() {
        val seen = ArrayList<String>()
        RewardedAdGG.load(act, "gg-reward") { seen += "loaded" }
        assertTrue(seen.isEmpty())
        looper.idle()
        // While loaded, further load calls run their callback at once, even with a null id; show
        // then runs reward before close.
        RewardedAdGG.load(act, "gg-reward") { seen += "again" }
        RewardedAdGG.load(act, null) { seen += "no id" }
        RewardedAdGG.show(act, { seen += "reward" }, { seen += "close" })
        looper.idle()
        assertEquals(listOf("loaded", "again", "no id", "reward", "close"), seen)
        assertFalse(RewardedAdGG.isLoaded())
    }

    @Test
    fun newDaySendsFinishedDayCountsToStatsServer() {
        StubServers.start()
        StubServers.reset()
        val prefs = App.context.getSharedPreferences("ad_statistic", Context.MODE_PRIVATE)
        // Counts stored under an earlier day's date stand for a finished day that request() must
        // upload before starting today's counts.
        prefs.edit().putLong("google_date", 20200101).putInt("google_request", 5)
            .putInt("google_show", 3).putInt("google_click", 1).commit()
        StatisticAd.request()
        val sent = "\"requestCount\":5,\"showCount\":3,\"clickCount\":1,\"date\":20200101"
        val end = System.currentTimeMillis() + 10000
        // The upload goes out on another thread, so this polls the recorded uploads for up to 10 s
        // instead of idling the looper.
        while (StubServers.statsUploads.none { it.contains(sent) } && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(StubServers.statsUploads.toString(), StubServers.statsUploads.any { it.contains(sent) })
        // The counter restarts with this request, so it reads 1, not 6.
        assertEquals(1, prefs.getInt("google_request", 0))
        assertTrue(StatisticAd.isAvailable())
    }
}
