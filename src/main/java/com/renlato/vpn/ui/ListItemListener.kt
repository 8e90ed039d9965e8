/*
 * Click callback for a list row: its view, data and position.
 */
package com.renlato.vpn.ui

import android.view.View

interface ListItemListener<T> {
    fun onItemClick(view: View?, data: T, position: Int)
}
