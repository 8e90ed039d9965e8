/*
 * GeoService.getGeoList calls onLoadStart at once and onLoadCompleted later, on the main thread.
 */
package com.renlato.vpn.service

import com.renlato.vpn.model.ServerVO

interface LoadCallback {
    fun onLoadStart()

    fun onLoadCompleted(list: List<ServerVO>)
}
