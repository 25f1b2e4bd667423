/*
 * Full-window loading overlay that spins an image endlessly while it is shown. onViewCreated
 * starts the rotation. onStart stretches the dialog window to the display size over a transparent
 * background. onDismiss clears the animation from the image.
 */
package com.free.vpn.fast.speed.proxy.alert

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.free.vpn.fast.speed.proxy.R

class LoadingDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.loading_dialog, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Stops the infinite rotation started in onViewCreated; without this call it keeps running
        // on the image.
        requireView().findViewById<ImageView>(R.id.loadingImg).clearAnimation()
    }

    override fun onStart() {
        super.onStart();

        // The display's width and height become the window size; nothing is set when there is no
        // activity.
        val displaySize = activity?.windowManager?.defaultDisplay

        displaySize?.let {
            dialog?.window?.setLayout(displaySize.width, displaySize.height);
            dialog?.window?.setBackgroundDrawableResource(R.color.transparent);
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        val img = requireView().findViewById<ImageView>(R.id.loadingImg)

        // Pivots at the image centre, 0.5 of its own width and height.
        val rotateAnimation =
            RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        // One turn takes 3 seconds at constant speed and repeats until the animation is cleared.
        rotateAnimation.duration = 3000L
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.interpolator = LinearInterpolator()

        img.startAnimation(rotateAnimation)
    }
}
