/*
 * Holds the three integers Gson parses from loadAdSwitch's response result.
 */
package com.renlato.vpn.ui.mv

data class AdSwitchEntity(val ad : Int, val content:Int,  val  index :Int)
