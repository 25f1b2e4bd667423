package app.loading

import android.widget.ProgressBar
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.loading.LoadingActivity

class ProgressLoadingTask(
    private val activity: LoadingActivity,
    private val durationMs: Long,
    private val callback: (() -> Unit)?
) : Runnable {
    override fun run() {

        val progressBar = activity.findViewById<ProgressBar>(R.id.loadingAnimBar)
        // Passes 40% of the bar's max as the target progress; with max 100 that is 40, over
        // durationMs.
        activity.animateProgress(
            (progressBar.max * 0.4).toInt(),
            durationMs
        ) { callback?.invoke() }
    }

}
