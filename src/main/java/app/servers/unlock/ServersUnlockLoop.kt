package app.servers.unlock

import ads.preload.AdManager
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity
import kotlinx.coroutines.delay

suspend fun ServersActivity.unlockLoop() {
    delay(1000)
    // Set once the ad is ready while the load job is already running
    var loading = false
    // Polls once a second; stops when back is no longer blocked, or when the ad is ready while a
    // load job runs.
    while (backBlocked && !loading) {
        if (AdManager.hasCache(AdManager.AdPosition.UnLock)) {
            if (loadJob?.isActive == true) {
                loading = true
            } else {
                startUnlockAnimation()
            }
        }
        delay(1000)
    }
}
