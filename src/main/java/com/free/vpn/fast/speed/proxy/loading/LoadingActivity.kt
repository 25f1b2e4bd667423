/*
 * Drives the splash screen. It logs cold or hot start events, starts a one-time loading flow in a
 * LoadingViewModel, animates a progress bar and finishes once the model reports mainReady. The
 * model is held by a ViewModelProvider, so its coroutines and isStarted flag survive recreation,
 * while each new activity instance re-attaches itself through model.activity. Progress only moves
 * forward through animateProgress. That method cancels any running animator and calls its callback
 * either at once or 100 ms after the animation ends. postAnimateProgress defers that work by
 * posting a LoadingTask to the progress bar.
 */
package com.free.vpn.fast.speed.proxy.loading

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.animation.AccelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.ads.config.ColoConfigCallback
import app.ads.config.UpdateConfigCallback
import app.ads.data.ApiConfig
import ads.preload.AdManager
import ads.preload.AdUsageManager
import app.analytics.AnalyticsReporter
import app.analytics.AnalyticsLogger
import app.loading.ActionWrapper
import app.loading.CallbackWrapper
import app.loading.EmptyAction
import app.loading.EmptyCallback
import app.loading.LoadingTask
import app.loading.NoOpCallback
import app.loading.ServerListCallback
import app.loading.checkAdState
import app.loading.scheduleLoadingTimeout
import app.loading.startLoadingAnimation
import app.net.http.NetClient
import ad.state.AdState
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.databinding.ActivityLoadingBinding
import com.free.vpn.fast.speed.proxy.main.MainActivity
import com.free.vpn.fast.speed.proxy.view.BaseActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil

class LoadingActivity : BaseActivity() {
    lateinit var databinding: ActivityLoadingBinding

    private lateinit var loadingViewModel: LoadingViewModel

    /**
     * True when the starting intent carries hotReturnToApp. In that case the activity finishes
     * without opening MainActivity once loading is ready.
     */
    val isHotReturnToApp: Boolean
        get() = intent.getBooleanExtra("hotReturnToApp", false)

    private var animator: ValueAnimator? = null

    /**
     * Set in each onCreate, so after recreation the cold-open duration counts from the new
     * instance, not from model.startTime.
     */
    var startTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        databinding = DataBindingUtil.inflate<ActivityLoadingBinding>(
            LayoutInflater.from(this),
            R.layout.activity_loading, null, false
        )

        startTime = System.currentTimeMillis()
        // An ACTION_MAIN intent, as from the launcher, counts as a cold start; any other intent
        // counts as hot.
        val startContent =
            if (intent.action == Intent.ACTION_MAIN) "start_cold" else "start_hot"
        if (startContent.isNotEmpty()) {
            if (startContent == "Home") {
                if (AnalyticsLogger.checkJumpLogHome()) {
                    // 已跳转过 Home 时清除标记并跳过本次打点
                    AnalyticsLogger.jumpedHome = false
                } else {
                    AnalyticsReporter.firebaseAnalytics.logEvent(startContent, null)
                }
            } else {
                AnalyticsReporter.firebaseAnalytics.logEvent(startContent, null)
            }
        }

        val openAppContent =
            if (intent.action == Intent.ACTION_MAIN) "appOpen_cold" else "appOpen_hot"
        if (openAppContent.isNotEmpty()) {
            if (openAppContent == "Home") {
                if (AnalyticsLogger.checkJumpLogHome()) {
                    // 已跳转过 Home 时清除标记并跳过本次打点
                    AnalyticsLogger.jumpedHome = false
                } else {
                    AnalyticsReporter.firebaseAnalytics.logEvent(openAppContent, null)
                }
            } else {
                AnalyticsReporter.firebaseAnalytics.logEvent(openAppContent, null)
            }
        }

        setContentView(databinding.root)

        // The model outlives a configuration change, so the loading flow below starts once.
        val model = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LoadingViewModel(this@LoadingActivity) as T
        })[LoadingViewModel::class.java]
        model.activity = this
        loadingViewModel = model
        // 只启动一次加载流程
        if (!model.isStarted) {
            // isStarted is set before any work is launched, so a recreated activity reaching this
            // check skips the whole block.
            model.isStarted = true
            model.startTime = System.currentTimeMillis()
            model.viewModelScope.launch { startLoadingAnimation(model) }
            // The retry and timeout jobs are stored on the model; the animation job is not.
            model.retryJob = model.viewModelScope.launch { checkAdState(model) }
            model.loadingJob = model.viewModelScope.launch { scheduleLoadingTimeout(model) }
            AdManager.loadAd(AdManager.AdPosition.Loading, model.adCallback)
            AdUsageManager.preloadMainAds()
            // All three requests are skipped when loadingHelper already reports ready.
            if (!model.loadingHelper.isReady()) {
                NetClient.request(
                    ApiConfig.urlV2Zero, "05",
                    callback = UpdateConfigCallback(CallbackWrapper(EmptyCallback))
                )
                NetClient.request(
                    ApiConfig.urlV2Zero, "0c", "&t=" + System.currentTimeMillis(),
                    ColoConfigCallback(ActionWrapper(EmptyAction))
                )
                NetClient.request(
                    ApiConfig.urlV2ZeroOne, "",
                    callback = ServerListCallback(NoOpCallback)
                )
            }
        }

        // Registered on every onCreate, outside the once-only block, so a recreated activity still
        // reacts to readiness.
        loadingViewModel.mainReady.observe(this, Observer { ready ->
            if (ready) {
                val activity = this@LoadingActivity
                if (!activity.isHotReturnToApp) {
                    // open main activity
                    activity.startActivity(Intent(activity, MainActivity::class.java))

                    // skip this event when the ad was closed
                    if (activity.loadingViewModel.adState != AdState.AdIsClosed) {
                        val mBundle = Bundle()
                        // Seconds are rounded up: 2300 ms since startTime gives ceil(2.3) = 3,
                        // which is logged as the string "3".
                        val strValue = ceil((System.currentTimeMillis() - activity.startTime) / 1000.0).toInt()
                        mBundle.putString("value_second", strValue.toString())
                        AnalyticsLogger.logValueOpenCold(mBundle)
                    }
                }
                activity.finish()
            }
        })
        // Lets the model follow this activity's lifecycle events, which requires LoadingViewModel
        // to be a LifecycleObserver.
        lifecycle.addObserver(loadingViewModel)
    }

    /**
     * When the animator ends normally, runs the callback after a 100 ms delay in the model's
     * scope. ValueAnimator calls onAnimationEnd after onAnimationCancel as well, so the isCanceled
     * flag keeps a cancelled animation from firing its callback.
     */
    class AnimatorEndListener(private val activity: LoadingActivity, private val delay: Long, private val callback: () -> Unit) :
        Animator.AnimatorListener {
        private var isCanceled = false

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            if (!isCanceled) {
                // Uses the model's scope, so a pending callback is dropped if the model is cleared
                // during the delay.
                activity.loadingViewModel.viewModelScope.launch {
                    delay(100L)
                    callback.invoke()
                }
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            isCanceled = true
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * Moves the bar from its current value to toProgress over duration ms on an accelerating
     * curve, then calls callback. A target at or below the current value calls callback at once,
     * so progress never goes backward.
     */
    fun animateProgress(toProgress: Int, duration: Long, callback: () -> Unit) {
        // 释放之前的动画
        animator?.cancel()

        val fromProgress = findViewById<ProgressBar>(R.id.loadingAnimBar).progress
        if (fromProgress >= toProgress) {
            // 直接回调
            callback.invoke()
            return
        }

        // 创建 ValueAnimator
        animator = ValueAnimator.ofInt(fromProgress, toProgress).apply {
            this.duration = duration
            interpolator = AccelerateInterpolator()
            // 添加动画结束监听器
            addListener(AnimatorEndListener(this@LoadingActivity, duration, callback))

            // 添加动画更新监听器
            addUpdateListener { animation ->
                // 在动画过程中更新进度
                // 使用 runOnUiThread 确保 UI 更新在主线程中
                runOnUiThread {
                    // The percentage is progress over max: with max 100 and value 37 the text
                    // reads 37%, and with max 1000 and value 370 it also reads 37%.
                    val value = animation.animatedValue as Int
                    findViewById<ProgressBar>(R.id.loadingAnimBar).progress = value
                    findViewById<TextView>(R.id.animProgressView).text =
                        "${(findViewById<ProgressBar>(R.id.loadingAnimBar).progress.toFloat() / findViewById<ProgressBar>(R.id.loadingAnimBar).max * 100).toInt()}%"
                }
            }
        }

        // 启动动画
        animator!!.start()
    }

    /**
     * Does not call super, so back presses are ignored on the splash screen.
     */
    override fun onBackPressed() {
    }

    companion object {
        /**
         * The defaults fill the bar to its max in 500 ms. Posting to the progress bar runs the
         * LoadingTask later on the main thread rather than inside this call.
         */
        fun postAnimateProgress(
            activity: LoadingActivity,
            duration: Long = 500,
            progress: Int = activity.findViewById<ProgressBar>(R.id.loadingAnimBar).max,
            callback: () -> Unit
        ) {
            val progressBar = activity.findViewById<ProgressBar>(R.id.loadingAnimBar)
            val task = LoadingTask(activity, progress, duration, callback)
            progressBar.post(task)
        }

        const val DEFAULT_FLAG = 0

    }
}
