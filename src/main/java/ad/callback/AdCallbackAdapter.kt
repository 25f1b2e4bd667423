package ad.callback

/**
 * Empty receiver of every ad event. "Ready" arrives as onCacheReady (already cached) or onLoaded,
 * and a failed load as onError or onFinished (every source failed): the first of each pair hands
 * on to the second. onFailed is a failed load or show of one ad.
 */
open class AdCallbackAdapter : AdCallback {
    override fun onLoading() {}
    override fun onLoaded() {}
    override fun onCacheReady() = onLoaded()
    override fun onOverLimit() {}
    override fun onError(msg: String?) {}
    override fun onFinished(msg: String?) = onError(msg)
    override fun onFailed(msg: String?) {}
    override fun onShown() {}
    override fun onClick() {}
    override fun onClosed() {}
    override fun preload() {}
}
