/*
 * Runs the loading-screen ad and decides when the app may move on to the main screen by setting
 * mainReady to true. LoadingCallback turns the ad library's callbacks into AdState values and
 * passes them to setAdState. setAdState works as a small state machine: depending on the state and
 * on whether loadingJob is still active, it shows the cached ad, polls for one or navigates. pause
 * and resume track whether the screen is in front, which showAd and the post-ad fallback both
 * check.
 */
package com.free.vpn.fast.speed.proxy.loading

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ads.preload.AdManager
import ads.preload.AdManager.AdPosition
import ads.preload.AdUsageManager
import ad.callback.AdCallbackAdapter
import ad.state.AdState
import app.analytics.AnalyticsLogger
import app.loading.LoadingHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil

class LoadingViewModel(activity: LoadingActivity) : ViewModel(), LifecycleObserver {
    companion object {
        /**
         * Being in the companion object, this flag is shared by every instance; onShown sets it to
         * true and nothing here resets it.
         */
        var adShown = false
    }
    val loadingHelper = LoadingHelper()
    @JvmField
    var adState = AdState.AdIsInit
    var isLoadingAd = false
    var loadingJob: Job? = null
    var toMainJob: Job? = null
    var activity = activity
    val adCallback: AdCallbackAdapter = LoadingCallback(this)

    /**
     * Millisecond timestamp that the AdIsPrepare branch counts its 15 second window from.
     */
    var startTime = 0L
    var isStarted = false
    var isResumed = false
    var retryJob: Job? = null


    fun cancelJob(job: Job?) {
        if (job != null && job.isActive) {
            job.cancel()
        }
    }

    /**
     * Starts false; navigateToMain sets it to true, and that change is the only navigation signal
     * this class gives.
     */
    val mainReady = MutableLiveData(false)


    fun isLoadingActive(): Boolean {
        return loadingJob?.isActive ?: false
    }

    /**
     * Cancelling loadingJob first makes isLoadingActive false from here on, so later state changes
     * take the branches for a finished load.
     */
    fun showAd() {
        cancelJob(loadingJob)
        if (isResumed) {
            LoadingActivity.postAnimateProgress(activity) {
                // With no cached ad, the failure goes back through setAdState instead of showing
                // anything.
                AdUsageManager.getCachedAd(AdPosition.Loading)?.also {
                    it.source = if (activity.isHotReturnToApp) "hot" else "cold"
                    it.show(adCallback, activity, 100)
                } ?: run {
                    setAdState(AdState.AdIsFailed)
                }
            }
        } else {
            setAdState(AdState.AdIsFailToShow)
        }
    }

    fun setAdState(state: AdState) {
        // Repeated callbacks with the same state are ignored, so no transition runs twice;
        // AdIsInit is stored but triggers nothing.
        if (adState == state) return
        adState = state
        if (adState == AdState.AdIsInit) return
        when (state) {
            // A shown ad moves on when it closes, when this screen resumes, or by the fallback.
            AdState.AdIsClosed -> {
                navigateToMain()
            }

            // Acts only while loadingJob is active; it stops loading and moves on after the
            // progress block.
            AdState.AdIsFailed, AdState.AdIsFailToShow -> {
                if (isLoadingActive()) {
                    cancelJob(loadingJob)
                    LoadingActivity.postAnimateProgress(activity) {
                        navigateToMain()
                    }
                }
            }

            AdState.AdIsLimited -> {
                if (isLoadingActive()) {
                    if (retryJob?.isActive == false) {
                        showAd()
                    }
                }
            }

            AdState.AdIsPrepare -> {
                if (isLoadingActive()) {
                    // seconds left of the 15 second loading window
                    val secondsLeft = (15 - (System.currentTimeMillis() - startTime) / 1000)
                    var count = 0
                    viewModelScope.launch {
                        // check once a second whether the ad is ready; give up when the time is used up
                        do {
                            if (count >= secondsLeft) {
                                return@launch
                            }
                            count++
                            delay(1000)
                        } while (!AdManager.hasCache(AdPosition.Loading))
                        // The load may have been cancelled during the waits, so it is checked
                        // again before showing.
                        if (isLoadingActive()) {
                            showAd()
                        }
                    }
                }
            }

            else -> {}
        }
    }


    fun navigateToMain() {// 跳转主页
        isLoadingActive()
        cancelJob(toMainJob)
        viewModelScope.launch {
            mainReady.value = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        isResumed = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        isResumed = true
        if (adState == AdState.AdIsShow) {
            navigateToMain()
        }
        AdManager.loadAd(AdPosition.Result, null)
    }

    /**
     * Maps each ad callback to an AdState; preload asks AdManager for a Loading-position ad.
     */
    class LoadingCallback(private val viewModel: LoadingViewModel) : AdCallbackAdapter() {
        override fun preload() {
            AdManager.loadAd(AdPosition.Loading, null)
        }

        override fun onLoading() {
            viewModel.setAdState(AdState.AdIsLoading)
        }

        override fun onLoaded() {
            viewModel.setAdState(AdState.AdIsPrepare)
        }

        override fun onOverLimit() {
            viewModel.setAdState(AdState.AdIsLimited)
        }

        override fun onFailed(err: String?) {
            super.onFailed(err)
            viewModel.setAdState(AdState.AdIsFailed)
        }

        /**
         * Errors take the same path as failures, so both end in AdIsFailed.
         */
        override fun onError(msg: String?) = onFailed(msg)

        override fun onShown() {
            viewModel.setAdState(AdState.AdIsShow)
            adShown = true
            AdUsageManager.recordAdShow(AdPosition.Loading)
            // Fallback: if 4 seconds after showing, the screen is resumed and adState's canNext is
            // false, it moves on anyway; navigateToMain cancels this job.
            viewModel.toMainJob = viewModel.viewModelScope.launch {
                delay(4000)
                if (viewModel.isResumed && !viewModel.adState.canNext) {
                    viewModel.navigateToMain()
                }
            }

            val bundle = Bundle().apply {
                // Seconds since the activity's startTime, rounded up: 2,300 ms gives ceil(2.3) =
                // 3, logged as "3".
                putString(
                    "value_second",
                    "${ceil((System.currentTimeMillis() - viewModel.activity.startTime) / 1000.0).toInt()}"
                )
            }
            AnalyticsLogger.logValueOpenCold(bundle)
        }

        override fun onClosed() {
            viewModel.setAdState(AdState.AdIsClosed)
        }
    }
}
