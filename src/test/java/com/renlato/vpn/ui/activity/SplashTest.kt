/*
 * Launches the app from SplashActivity and checks the open ad and the remote config it applies.
 * setUp limits the ad config to one open placement, so every counted Google show is the open ad's,
 * sets the limits and user_timeout to known values and clears Config.appConfig, so each test can
 * see which values the config calls replace. shows() reads the stored Google show count.
 */
package com.renlato.vpn.ui.activity

import com.base.vpn.AppHost
import com.common.ads.ad.Ad
import com.common.ads.ad.Constant
import com.common.ads.ad.StatisticAd
import com.renlato.vpn.Config
import com.renlato.vpn.ad.Constant as AppConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServers

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var host: AppHost

    @Before
    fun setUp() {
        StubServers.reset()
        // Only the open placement, so every Google show counted is the open ad's.
        StubServers.override("/v1/sdk/cfg", """{"code":0,"message":"ok","result":{"pos":{"open":
            [{"unit_id":"u-open-1","adv":"google","pos_id":"gg-open-1","ad_type":1}]}}}""")
        Constant.showAd = false
        Ad.deal(emptyMap())
        StatisticAd.show_count_max = 30; StatisticAd.click_count_max = 3
        StatisticAd.show_count_max_fb = 30; StatisticAd.click_count_max_fb = 3
        // 7 is a value no server config in these tests sets, so it shows whether one was applied.
        AppConstant.user_timeout.value = 7
        Config.appConfig = null
        host = AppHost()
    }

    /** Open ads shown so far: the Google show count the ad's shown callback keeps. */
    private fun shows() = host.app.getSharedPreferences("ad_statistic", 0).getInt("google_show", 0)

    private fun launchHome() {
        assertTrue(host.launch() is SplashActivity)
        assertTrue(host.idleUntil { host.top is HomeActivity })
    }

    private fun limits() = listOf(StatisticAd.show_count_max, StatisticAd.click_count_max,
        StatisticAd.show_count_max_fb, StatisticAd.click_count_max_fb, AppConstant.user_timeout.value)

    @Test
    fun adsOnShowsOpenAdThenHomeAndAppliesConfig() {
        launchHome()
        // The ad was loaded and shown, and home came from its close (the 3 s timer is void once loaded).
        assertEquals(1, shows())
        assertTrue(Constant.showAd)
        assertEquals("gg-open-1", Ad.openAds.single().pos_id)
        // A valid config replaces all five values with 20, 5, 20, 5 and 10 and stores
        // max_time_alert 3.
        assertEquals(listOf(20, 5, 20, 5, 10), limits())
        assertEquals(3, Config.appConfig!!.max_time_alert)
    }

    @Test
    fun adsOffGoesHomeAtOnceWithoutAd() {
        // With "ad" 0 ads stay off; idling 3.5 s outlasts the 3 s timer and still no ad is
        // counted.
        StubServers.override("/v2/app/conf", """{"code":0,"message":"ok","result":{"ad":0,"content":1,"index":0}}""")
        launchHome()
        host.idleUntil(3500)
        assertFalse(Constant.showAd)
        assertEquals(0, shows())
    }

    @Test
    fun nonNumberConfigValueChangesNothing() {
        // One non-number value, user_timeout "ten", makes the whole config ignored: the numeric
        // limits keep their setUp values and appConfig stays null.
        StubServers.override("/v1/app/mobile/conf", """{"code":0,"message":"ok","result":{"google_click_count":"1",
            "google_show_count":"1","fb_click_count":"1","fb_show_count":"1","user_timeout":"ten"}}""")
        launchHome()
        assertEquals(listOf(30, 3, 30, 3, 7), limits())
        assertNull(Config.appConfig)
    }

    @Test
    fun returnToForegroundShowsSplash2OpenAdOnce() {
        launchHome()
        host.idleUntil(1000)
        assertEquals(1, shows())
        // Coming back from the background opens Splash2Activity once, which shows a second open
        // ad, so the count reaches 2.
        host.backgroundAndReturn()
        // Splash2Activity opens (not on the first launch), shows its ad, finishes back to home.
        assertTrue(host.idleUntil(3000) { host.opened.last() is Splash2Activity && host.top is HomeActivity })
        host.idleUntil(1000)
        assertEquals(1, host.opened.count { it is Splash2Activity })
        assertTrue(host.top is HomeActivity)
        assertEquals(2, shows())
    }
}
