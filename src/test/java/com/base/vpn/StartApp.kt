package com.base.vpn

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app as a user does (`mvn -q test -Dtest=StartApp`) and prints each screen it shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val host = AppHost()
        var shown: Any? = host.launch()
        print(host)
        host.idleUntil(20000) {
            if (host.top !== shown) {
                shown = host.top
                print(host)
            }
            host.top.javaClass.simpleName == "HomeActivity"
        }
        host.idleUntil(1500)
        print(host)
    }

    private fun print(host: AppHost) {
        println("== ${host.top.javaClass.simpleName}")
        host.screen().forEach { println("   $it") }
    }
}
