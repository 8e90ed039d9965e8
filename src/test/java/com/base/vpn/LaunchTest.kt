/*
 * Robolectric test: launching the app passes from the splash screen to the home screen, which
 * shows the disconnected state and a connect button.
 */
package com.base.vpn

import android.widget.Button
import android.widget.TextView
import com.renlato.vpn.ui.activity.HomeActivity
import com.renlato.vpn.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherGoesFromSplashToHomeInDisabledState() {
        val host = AppHost()
        assertTrue(host.launch() is SplashActivity)
        // idleUntil returns false after 15 seconds of real time without reaching HomeActivity, and
        // the test fails.
        assertTrue(host.idleUntil { host.top is HomeActivity })
        // Another 500 ms of looper time lets pending updates settle before the texts are checked.
        host.idleUntil(500)
        assertEquals(host.app.getString(R.string.vpn_state_disabled), host.view<TextView>(R.id.text_connect_state).text)
        assertEquals(host.app.getString(R.string.action_text_connect), host.view<Button>(R.id.button_connect).text)
    }
}
