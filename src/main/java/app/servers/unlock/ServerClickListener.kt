/*
 * Handles taps on the server list. With no available network it shows a toast and stops. Otherwise
 * it stores a pending callback on the activity that selects the tapped server, marks it unlocked
 * and refreshes the list, and that finishes with a result when already connected. An unlocked
 * server runs the callback at once. A locked one logs an event, asks the activity to unlock,
 * starts a delayed ad check and the unlock loop, and shows an 8-second progress animation.
 */
package app.servers.unlock

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.Toast
import app.analytics.AnalyticsLogger
import app.analytics.AnalyticsReporter
import ads.preload.AdManager
import ads.preload.AdManager.AdPosition
import app.servers.unlock.info.ServerInfoUtils
import com.github.shadowsocks.bg.BaseService
import com.free.vpn.fast.speed.proxy.FreeApp
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.main.MainViewModel
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ServerClickListener(val activity: ServersActivity) : AdapterView.OnItemClickListener {

    @SuppressLint("MissingPermission")
    override fun onItemClick(
        parent: AdapterView<*>?, view: View?, position: Int, id: Long
    ) {
        val connectManager = FreeApp.context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        // A null activeNetworkInfo counts as unavailable.
        val available = connectManager.activeNetworkInfo?.isAvailable ?: false
        if (!available) Toast.makeText(
            FreeApp.context,
            "Poor Internet",
            Toast.LENGTH_LONG
        ).show()
        if (!available) return
        // position indexes the static servers list, so that list must be in the same order as the
        // adapter's rows.
        val serverInfo = ServersActivity.servers[position]
        // Kept on the activity instead of run here, so the locked path can leave it for later; it
        // does nothing when the tapped server is already the chosen one by isSame.
        activity.pendingCallback = {
            if (activity.choiceServer == null || !activity.choiceServer!!.isSame(
                    serverInfo
                )
            ) {
                activity.choiceServer = serverInfo
                serverInfo.isLocked = false
                ServerInfoUtils.unlockedServers.add(activity.choiceServer!!)
                activity.refreshList()
                // Only when the VPN is already Connected does a choice close the activity;
                // otherwise the list is just redrawn.
                if (MainViewModel.state == BaseService.State.Connected) {
                    activity.resultOk = true
                    activity.finishWithResult()
                }
            }
        }
        if (serverInfo.isLocked) {
            Bundle().run {
                putString("ty", serverInfo.code.toLowerCase())
                val eventName = "state_list_unlock"
                if (eventName.isNotEmpty()) {
                    // a "Home" event is skipped once while the jump flag is set
                    if (eventName == "Home" && AnalyticsLogger.jumpedHome) {
                        AnalyticsLogger.jumpedHome = false
                    } else {
                        AnalyticsReporter.firebaseAnalytics.logEvent(eventName, this)
                    }
                }
            }
            activity.requestUnlock()
            activity.backBlocked = true
            // After 2000 ms on the main thread, the unlock animation starts only if an UnLock ad
            // is already cached; the Job is kept on the activity.
            activity.loadJob = GlobalScope.launch(Dispatchers.Main) {
                delay(2000)
                if (AdManager.hasCache(AdPosition.UnLock)) activity.startUnlockAnimation()
            }
            // Without a dispatcher this runs on Dispatchers.Default, alongside the delayed check
            // above.
            activity.unlockJob = GlobalScope.launch {
                activity.unlockLoop()
            }
            // The bar is reset and the overlay shown before the new animator starts, and any
            // earlier animator is cancelled so that two never drive the bar at once.
            activity.findViewById<ProgressBar>(R.id.unlockingPro).progress = 0
            activity.findViewById<View>(R.id.unLockingLayout).visibility = View.VISIBLE
            activity.unlockAnimator?.cancel()
            activity.unlockAnimator =
                ValueAnimator.ofInt(0, 10000).apply {
                    duration = 8000
                    interpolator = LinearInterpolator()
                    addUpdateListener(ProgressUpdateListener(activity))
                    addListener(UnlockAnimatorListener(activity))
                    start()
                }
        } else {
            activity.pendingCallback?.invoke()
        }
    }

}
