/*
 * Opens the result screen when the observed value becomes true and passes along whether the VPN is
 * currently connected; a false value does nothing.
 */
package app.main.task

import android.content.Intent
import androidx.lifecycle.Observer
import com.free.vpn.fast.speed.proxy.main.MainActivity
import com.free.vpn.fast.speed.proxy.main.MainViewModel
import com.free.vpn.fast.speed.proxy.view.result.ResultActivity
import com.github.shadowsocks.bg.BaseService

class ResultNavObserver<T>(private val activity: MainActivity) : Observer<T> {
    override fun onChanged(t: T) {
        // The cast requires the observed value to be a Boolean, and any other type throws
        // ClassCastException.
        val isReady = t as Boolean
        if (isReady) {
            val isConnect = MainViewModel.state == BaseService.State.Connected
            val intent = Intent(activity, ResultActivity::class.java)
            intent.putExtra("isConnect", isConnect)
            // Request code 1024 comes back with the result to this activity.
            activity.startActivityForResult(intent, 1024)
        }
    }
}
