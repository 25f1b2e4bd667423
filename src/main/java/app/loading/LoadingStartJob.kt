/*
 * Starts the loading screen's progress in two stages. A posted task animates the bar to 40% of its
 * max over 1000 ms. Its callback then calls LoadingActivity.postAnimateProgress with 14000 ms,
 * passing navigateToMain as the final lambda.
 */
package app.loading

import android.widget.ProgressBar
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.loading.LoadingActivity
import com.free.vpn.fast.speed.proxy.loading.LoadingViewModel

fun startLoadingAnimation(loadingViewModel: LoadingViewModel) {

    val callback: () -> Unit = {
        LoadingActivity.postAnimateProgress(
            loadingViewModel.activity, 14000L
        ) { loadingViewModel.navigateToMain() }
    }

    // View.post runs the task on the UI thread, where the task reads the bar's max.
    loadingViewModel.activity.findViewById<ProgressBar>(R.id.loadingAnimBar)
        .post(ProgressLoadingTask(loadingViewModel.activity, 1000L, callback))

}
