/*
 * Puts ads around VPN connect and disconnect. onConnectState records that a connect flow ran,
 * preloads the completion ad and waits on ConnectAdLoader. When the rewarded ad is loaded it
 * offers it in a dialog; otherwise it shows a loaded DcAd before running the connected callback.
 * disconnect skips ads when no connect flow was recorded and otherwise shows DcAd first.
 * onDisconnectState resets that record, and onDestroy clears the handler and cancels the loader.
 * The flow shares state with the singletons DcAd, RewardedAdGG and CompleteBackAd.
 */
package com.renlato.vpn.ad

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Window
import android.widget.Button
import android.widget.Toast
import com.base.vpn.R
import com.common.ads.ad.Ad
import com.common.ads.ad.RewardedAdGG
import com.common.ads.ad.SimpleAdCallback

open class ConnectAdFlow(val context:Context) {
    val handler = Handler(Looper.getMainLooper())
    val adLoader = ConnectAdLoader(context)

    val TAG = "ConnectAdFlow"

    /**
     * 0 until onConnectState sets it to 1, and again after onDisconnectState. disconnect reads it
     * to decide whether any ad runs.
     */
    private var state = 0

    var targetView: Button? = null

    fun onConnectState(connected:Runnable){
        state = 1
        CompleteBackAd.load(context, Ad.selectAd(Ad.successAds))

        adLoader.connected(Runnable {
                run {
                    // Defers connected until a loaded DcAd closes, or runs it at once. The
                    // listener nulls itself on close so a later close cannot rerun connected.
                    val showDcAdThenConnected = Runnable {
                        if (DcAd.ad?.isLoaded == true) {
                            DcAd.ad?.show()
                            DcAd.ad?.setAdListener(object :SimpleAdCallback(){
                                override fun onAdClosed() {
                                    DcAd.ad?.setAdListener(null)
                                    connected.run()

                                }
                            })
                        }else{
                            connected.run()
                        }
                    }

                    // Writes the shared RewardedAdGG.close flag. A missing rewarded ad skips the
                    // dialog entirely.
                    RewardedAdGG.close = !RewardedAdGG.isLoaded();
                    if(RewardedAdGG.close){
                        showDcAdThenConnected.run()
                        return@Runnable
                    }

                    val dialog = AlertDialog.Builder(context).setView(R.layout.dialog_reward_ad).create()
                    dialog.show()
                    val window: Window? = dialog.window
                    window?.setBackgroundDrawableResource(android.R.color.transparent)

                    // 设置点击外部不消失
                    dialog.setCanceledOnTouchOutside(false)

                    // The !! throws if the inflated layout lacks this button id.
                    dialog.findViewById<Button>(R.id.cancel)!!.setOnClickListener {
                        dialog.dismiss()
                        showDcAdThenConnected.run()

                    }

                    dialog.findViewById<Button>(R.id.ok)!!.setOnClickListener{
                        dialog.dismiss()
                        // The cast throws ClassCastException unless context is an Activity. The
                        // first runnable marks RewardedAdGG.reward and shows a toast; the second
                        // runs connected.
                        RewardedAdGG.show(context as Activity,Runnable{
                            Toast.makeText(context,"Has been accelerated for you", Toast.LENGTH_SHORT).show()

                            RewardedAdGG.reward = true
                        },Runnable {
                            connected.run();
                        })
                    }

                }
        })
    }

    open fun disconnect(realDisconnect:Runnable){
        Log.e(TAG, "disconnect: ")

        // With no connect flow recorded, disconnect happens at once with no ad.
        if(state == 0) {
            realDisconnect.run()
            return
        }
        run {
            // Same DcAd-then-callback pattern as showDcAdThenConnected, run from adLoader's
            // disconnect callback.
            adLoader.disconnect(Runnable {
                if (DcAd.ad?.isLoaded == true) {
                    DcAd.ad?.show()
                    DcAd.ad?.setAdListener(object :SimpleAdCallback(){
                        override fun onAdClosed() {
                            DcAd.ad?.setAdListener(null)
                            realDisconnect.run()

                        }
                    })
                }else{
                    realDisconnect.run()
                }
            })
        }
    }

    fun onDisconnectState(){
        // The next disconnect then takes the immediate path.
        state = 0
    }

    fun onDestroy(){
        Log.e(TAG, "onDestroy: ", )
        // Drops every pending message and callback posted to the main-thread handler, and the
        // pending connect or disconnect ad wait.
        handler.removeCallbacksAndMessages(null)
        adLoader.cancel()
    }
}
