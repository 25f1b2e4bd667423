/*
 * Copies each animated Int value into the activity's unlockingPro bar, looking the bar up again on
 * every frame.
 */
package app.servers.unlock

import android.animation.ValueAnimator
import android.widget.ProgressBar
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity

class ProgressUpdateListener(private val activity: ServersActivity) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        activity.findViewById<ProgressBar>(R.id.unlockingPro)
            .setProgress(animator.animatedValue as Int)
    }
}
