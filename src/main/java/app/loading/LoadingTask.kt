package app.loading

import com.free.vpn.fast.speed.proxy.loading.LoadingActivity

/**
 * Animates the bar to toProgress over totalDuration, then calls callback if it is not null.
 */
class LoadingTask(
    private val activity: LoadingActivity,
    private val toProgress: Int,
    private val totalDuration: Long,
    private val callback: (() -> Unit)?
) : Runnable {
    override fun run() {
        activity.animateProgress(toProgress, totalDuration) { callback?.invoke() }
    }

}
