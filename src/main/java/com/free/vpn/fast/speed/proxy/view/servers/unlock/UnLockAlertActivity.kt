/*
 * Shows the unlock dialog layout as an activity, and its OK button only finishes the activity
 * without setting a result.
 */
package com.free.vpn.fast.speed.proxy.view.servers.unlock

import android.os.Bundle
import android.widget.Button

import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.view.BaseActivity

class UnLockAlertActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unlock_dialog_layout)
        findViewById<Button>(R.id.okBtn).setOnClickListener {
            finish()
        }
    }

}
