/*
 * Base activity that keeps a Context reference and lets subclasses set up a toolbar.
 */
package com.renlato.vpn.ui.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.base.vpn.R

abstract class BaseActivity : AppCompatActivity() {
    protected lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mContext is lateinit, so reading it before onCreate has run throws.
        mContext = this
    }

    /**
     * Makes the layout's R.id.toolbar the action bar; call it after setContentView.
     */
    protected fun initToolbar() {
        // A layout without R.id.toolbar is skipped without an error.
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
    }
}
