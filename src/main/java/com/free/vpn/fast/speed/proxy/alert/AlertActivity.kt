/*
 * Shows an AlertInfo as a dialog hosted in its own activity. launch stores the info in a companion
 * field and starts the activity. onCreate then reads that field and either shows
 * AlertDialogFragment or finishes at once when the field is empty.
 */
package com.free.vpn.fast.speed.proxy.alert

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ads.data.AlertInfo
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.view.BaseActivity

class AlertActivity : BaseActivity() {

    // 静态变量用于临时存储 AlertInfo
    companion object {
        private var pendingAlertInfo: AlertInfo? = null

        /**
         * Must store the info before the activity starts, because onCreate reads the field. A
         * second call before then overwrites the first info. NEW_TASK lets a non-activity Context
         * start the activity.
         */
        fun launch(context: Context, alertInfo: AlertInfo) {
            pendingAlertInfo = alertInfo // 保存 AlertInfo 到静态变量
            val intent = Intent(context, AlertActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert)
        // 检查 pendingAlertInfo 是否为空
        pendingAlertInfo?.let { alertInfo ->
            val fragment = AlertDialogFragment().apply {
                this.alertInfo = alertInfo
            }
            fragment.show(supportFragmentManager, "AlertBaseDialogFragment")
        } ?: finish()
    }
}
