package com.base.vpn

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.renlato.vpn.logic.VpnStateService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVpnService
import stubs.server.StubServers
import java.time.Duration

/**
 * Plays the Android host for the app under Robolectric: starts the stand-in servers, binds
 * VpnStateService, starts the launcher activity and then every activity the app starts, and
 * runs the main looper (with its clock) while the app's background work finishes.
 */
class AppHost {
    val app: Application = RuntimeEnvironment.getApplication()
    val service: VpnStateService = Robolectric.setupService(VpnStateService::class.java)
    private val stack = ArrayList<ActivityController<out Activity>>()
    val top: Activity get() = stack.last().get()
    /** Every activity opened so far, oldest first. */
    val opened = ArrayList<Activity>()

    init {
        StubServers.start()
        // The user has already allowed the app's VPN (Robolectric's default asks for consent).
        ShadowVpnService.setPrepareResult(null)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnStateService::class.java), service.onBind(null))
    }

    fun launch(): Activity {
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return top
    }

    /** Starts what the app asked to start and drops the activities that finished. */
    fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.packageName != app.packageName) continue
            open(intent)
        }
        // As Android does: the finishing one pauses, the one below comes back (restart() starts it), then the first stops.
        while (stack.isNotEmpty() && top.isFinishing) {
            val done = stack.removeAt(stack.size - 1).pause()
            stack.lastOrNull()?.restart()?.resume()
            done.stop().destroy()
        }
        stack.filter { it.get().isFinishing }.forEach { stack.remove(it); it.destroy() }
    }

    /** As Android does: the front activity pauses, the new one starts, then the old one stops (finishing or not). */
    private fun open(intent: Intent) {
        val prev = stack.lastOrNull()?.pause()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        opened.add(top)
        prev?.stop()
    }

    /** The app goes to the background (every screen stopped) and comes back. */
    fun backgroundAndReturn() {
        stack.last().pause().stop()
        stack.last().restart().resume()
    }

    /** Runs the looper and follows started activities until [done] holds or [ms] (real time) pass. */
    fun idleUntil(ms: Long = 15000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            follow()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun <T : View> view(id: Int): T = top.findViewById(id)

    /** The texts the top screen shows. */
    fun screen(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(top.window.decorView)
        return out
    }
}
