/*
 * Shows each observed value as the main screen's state text; the view is looked up on every
 * change, and values must be Strings.
 */
package app.main.task

import android.widget.TextView
import androidx.lifecycle.Observer
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.main.MainActivity

class StateTextObserver<T>(private val activity: MainActivity) : Observer<T> {
    override fun onChanged(t: T) {
        val stateText = t as String
        val stateTextView = activity.findViewById<TextView>(R.id.stateTxt)
        stateTextView.text = stateText
    }
}
