/*
 * Response envelope that Gson fills; Net reads only its result.
 */
package com.renlato.vpn.ui.mv

data class Entity<T>(val code : Int , val message : String, val  result :T)
