/*
 * Starts an endless spin on the in-operation image, turning it about its own centre.
 */
package app.main.task

import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.main.MainActivity

class ShowInOperationAnimJob(private val activity: MainActivity) {
    fun run() {
        val operationImg = activity.findViewById<ImageView>(R.id.inOperationImg)
        // Both pivots at 0.5 of the view's own size put the rotation axis at its centre.
        val rotate = RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 3000
        // One turn per 3 seconds until cleared.
        rotate.repeatCount = Animation.INFINITE
        operationImg.startAnimation(rotate)
    }
}
