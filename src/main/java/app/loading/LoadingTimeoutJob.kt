/*
 * A timeout path: after 15 seconds (1000 × 15 ms) it calls postAnimateProgress without a duration
 * argument, with navigateToMain as the lambda.
 */
package app.loading

import com.free.vpn.fast.speed.proxy.loading.LoadingActivity
import com.free.vpn.fast.speed.proxy.loading.LoadingViewModel
import kotlinx.coroutines.delay

suspend fun scheduleLoadingTimeout(loadingViewModel: LoadingViewModel) {

    delay(1000L * 15)
    LoadingActivity.postAnimateProgress(loadingViewModel.activity) {
        loadingViewModel.navigateToMain()
    }

}
