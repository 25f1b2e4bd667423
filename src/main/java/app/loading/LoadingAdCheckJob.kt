/*
 * A coroutine step that waits two seconds, then shows the ad only if the view model's ad state is
 * AdIsPrepare at that moment. Any other state leaves the screen as it is.
 */
package app.loading

import ad.state.AdState
import com.free.vpn.fast.speed.proxy.loading.LoadingViewModel
import kotlinx.coroutines.delay

suspend fun checkAdState(loadingViewModel: LoadingViewModel) {

    delay(2000L)
    if (loadingViewModel.adState == AdState.AdIsPrepare) {
        loadingViewModel.showAd()
    }
}
