package app.servers.unlock

import android.animation.Animator
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity

/**
 * The end of the unlock progress finishes the unlock. cancel() also fires onAnimationEnd, so the
 * flag keeps a cancelled run (replaced by startUnlockAnimation) from finishing it.
 */
class UnlockAnimatorListener(private val activity: ServersActivity) : Animator.AnimatorListener {
    private var isCanceled = false

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        if (!isCanceled) {
            activity.onUnlockFinished()
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        isCanceled = true
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
