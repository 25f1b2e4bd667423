/*
 * Handles the result of one ad source load: a loaded ad joins its position's cache list in
 * AdManager, and a failure moves on to the next source. The timeout job is the shared guard, so
 * only the first of success, failure or timeout finishes the attempt.
 */
package ads.preload

import ad.callback.AdCallback
import ad.callback.AdCallbackAdapter
import ad.state.AdController
import app.logdata.RankedItem
import kotlinx.coroutines.Job
import java.util.Collections
import java.util.Vector

/**
 * 广告加载回调：成功时缓存广告，失败时加载下一个广告源
 */
class AdCacheTask(
    val job: Job,
    val ad: AdController,
    val next: () -> Unit,
    item: RankedItem,
    val adPosition: AdManager.AdPosition,
    val callback: AdCallback?
) : AdCallbackAdapter() {
    override fun onLoaded() {
        val list = AdManager.adCache[adPosition] ?: Vector()
        list.add(ad)
        if (list.size > 1) {
            Collections.sort(list, AdPriorityComparator())
        }
        AdManager.adCache[adPosition] = list
        // A load arriving after the timeout is still cached, but the callback and loading flag are
        // left alone because the chain has already moved on.
        if (job.isActive) {
            job.cancel()
            adPosition.isLoading = false
            callback?.onLoaded()
        }
    }

    override fun onFailed(errorMessage: String?) {
        super.onFailed(errorMessage)
        if (job.isActive) {
            job.cancel()
            next()
        }
    }
}
