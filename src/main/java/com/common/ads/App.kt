package com.common.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renlato.vpn.ui.activity.Splash2Activity
import com.renlato.vpn.ui.activity.SplashActivity

/**
 * Holds the app identity sent to the config server, and shows Splash2Activity (the open ad)
 * when the app comes back to the foreground.
 */
class App : Application() {

    companion object {
        var appId = "com.base.vpn"
        var channel = "google_play"
        var pkName = ""
        var version = ""
        lateinit var context: Context
    }

    // Activities between onStart and onStop; 0 means the app is in the background.
    private var started = 0
    // Set once all activities were stopped, so the first launch does not count as a return.
    private var wasInBackground = false

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        pkName = packageName
        version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (started == 0 && wasInBackground) {
                    wasInBackground = false
                    // The splash screens show the open ad themselves.
                    if (activity !is Splash2Activity && activity !is SplashActivity) {
                        startActivity(Intent(context, Splash2Activity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
                started++
            }

            override fun onActivityStopped(activity: Activity) {
                started--
                // A rotation stops and restarts the activity without leaving the app.
                if (started == 0 && !activity.isChangingConfigurations) {
                    wasInBackground = true
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
