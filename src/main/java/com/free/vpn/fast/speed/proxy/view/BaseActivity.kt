/*
 * Holds an optional loading dialog for subclasses and dismisses it, allowing state loss, unless
 * the activity is finishing or destroyed.
 */
package com.free.vpn.fast.speed.proxy.view

import androidx.appcompat.app.AppCompatActivity
import com.free.vpn.fast.speed.proxy.alert.LoadingDialogFragment

open class BaseActivity : AppCompatActivity() {

    var loadingDialog: LoadingDialogFragment? = null

    fun dismissLoadingDialog() {
        if (isFinishing || isDestroyed) {
            return
        }
        loadingDialog?.dismissAllowingStateLoss()
    }
}
