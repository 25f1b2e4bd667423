package ad.callback

/**
 * Every ad event goes through this: the load chain (AdManager, AdLoader, AdCacheTask) and the
 * controllers' show and click events.
 */
interface AdCallback {
    fun onLoading()
    fun onLoaded()
    fun onCacheReady()
    fun onOverLimit()
    fun onError(msg: String?)
    fun onFinished(msg: String?)
    fun onFailed(msg: String?)
    fun onShown()
    fun onClick()
    fun onClosed()
    fun preload()
}
