/*
 * Runs the main screen's VPN connect flow. It fetches a server list over HTTP, ping-tests the
 * servers, writes the first reachable one into a shadowsocks profile and starts the service, while
 * a connect interstitial ad loads in parallel. Two states decide when the flow moves on:
 * speedTestState tracks the server fetch and test, and adState tracks the ad. Each of their
 * setters checks the other state, plus the 2 s checkJob and the 15 s timeoutJob, to choose between
 * showConnectAd, proceedToResult and onConnectFailed. Service states from the
 * ShadowsocksConnection callbacks pass through updateVpnState into onVpnStateChanged, which drives
 * the UI, BeatService and the analytics events.
 */
package com.free.vpn.fast.speed.proxy.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.VpnService
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.Toast
import androidx.databinding.ObservableField
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceDataStore
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.free.vpn.fast.speed.proxy.FreeApp
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.alert.AlertActivity
import com.free.vpn.fast.speed.proxy.widget.BeatService
import app.analytics.AnalyticsLogger
import app.analytics.AnalyticsReporter
import app.net.http.NetClient
import app.net.http.ApiResponse
import ads.preload.AdUsageManager
import ads.preload.AdManager
import ad.state.AdState
import ad.state.InterstitialAdController
import ad.callback.AdCallbackAdapter
import app.ads.config.AlertHolder
import app.ads.config.NoOpAction
import app.ads.config.RateAppAction
import app.ads.config.UpdateConfigCallback
import app.ads.data.AlertInfo
import app.ads.data.ApiConfig
import app.ads.data.AppConstants
import app.ads.data.ServerInfo
import app.main.task.DisconnectCoroutine
import app.main.task.MainModel
import app.main.task.ResultCallback

import app.state.ConnectState
import app.logdata.LogData
import app.servers.unlock.info.ServerInfo as ServerInfoUnlock
import app.network.KeyValueStore
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.preference.OnPreferenceDataStoreChangeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.math.ceil

/**
 * Holds the activity directly and acts as its lifecycle observer, so isForeground follows
 * ON_RESUME and ON_STOP. It also serves as the service connection callback and the data-store
 * listener, and each of those paths can rebind the service.
 */
class MainViewModel constructor(var activity: MainActivity) : ViewModel(), LifecycleObserver,
    ShadowsocksConnection.Callback, OnPreferenceDataStoreChangeListener {
    val serverRepository = MainModel()
    private val handler = Handler()
    val vpnConnection: ShadowsocksConnection = ShadowsocksConnection(handler, true)
    val statusText = MutableLiveData<String>("Connect")
    /**
     * Holds the last service state applied by onVpnStateChanged. It is separate from
     * speedTestState, which tracks only the server fetch and speed test of the current attempt.
     */
    private var currentState = BaseService.State.Idle
    var selectedServer = ServerInfoUnlock()
    /**
     * connectJob runs connectCoroutine, checkJob enforces a 2 s minimum wait, and timeoutJob gives
     * up or moves on after 15 s. resetConnection cancels all three, together with adJob.
     */
    private var connectJob: Job? = null
    private var checkJob: Job? = null
    private var timeoutJob: Job? = null
    private var speedTestState = ConnectState.Idle
    /**
     * Set to "noserver", "te" or "adm" just before speedTestState is set to Error. It is reported
     * as "sour" in join_fail.
     */
    private var failReason = ""
    val isLoading = ObservableField(false)
    /**
     * Epoch millis of the last Connected state. Zero means there is no session to report, so the
     * Stopped branch logs a duration only once per connection.
     */
    private var connectTime: Long = 0
    private var adState = AdState.AdIsInit
    private var adJob: Job? = null
    private var isForeground = false
    private var isReconnect = false

    /**
     * Repeated states are dropped, so every branch below runs once per actual transition. The
     * companion's state is updated first, so connected() already reflects the new value while the
     * UI work runs.
     */
    fun onVpnStateChanged(newState: BaseService.State) {
        if (currentState === newState) return
        currentState = newState
        state = currentState
        when (currentState) {

            BaseService.State.Idle -> {
                speedTestState(ConnectState.Idle)
                activity.resetConnectionAnimation()
                statusText.value = "Connect"
                hideLoading()
            }
            BaseService.State.Connecting -> {
                statusText.value = "Connecting..."
                showLoading()
            }
            BaseService.State.Connected -> {
                speedTestState(ConnectState.Idle)
                statusText.value = "Connected"
                hideLoading()
                // BeatService runs exactly while the tunnel is up: it is started here and stopped
                // in the Stopped branch.
                activity.startService(Intent(activity, BeatService::class.java))
                connectTime = System.currentTimeMillis()

                val bundle11 = Bundle()
                bundle11.putString("result", "success")
                logAppEvent("connect_click", bundle11)

                activity.findViewById<LottieAnimationView>(R.id.connectedLottie).playAnimation()
                // The result entry appears on connect only if the ad can already be passed or is
                // still loading. setAdState re-evaluates this as the ad progresses.
                updateResultVisibility(adState.canNext || adState == AdState.AdIsLoading)
            }
            BaseService.State.Stopping -> statusText.value = "Disconnecting..."
            BaseService.State.Stopped -> {
                speedTestState(ConnectState.Idle)
                statusText.value = "Connect"
                activity.resetConnectionAnimation()
                hideLoading()
                activity.stopService(Intent(activity, BeatService::class.java))
                if (connectTime != 0L) {
                    // Duration is rounded up to whole minutes. For example, 125 s gives 125 / 60 +
                    // 1 = 3, and 59 s gives 0 + 1 = 1, so any session reports at least 1 minute.
                    val seconds = (System.currentTimeMillis() - connectTime) / 1000
                    val minutes = seconds / 60 + 1L
                    val bundle = Bundle()
                    bundle.putLong("time", minutes)
                    logAppEvent("disconnect_click", bundle)

                    // A reconnect is not reported as a user disconnect
                    if (!isReconnect) {
                        val unjoinBundle = Bundle()
                        unjoinBundle.putString("value_min", minutes.toString())
                        unjoinBundle.putString("sour", serverRepository.source)
                        logAppEvent("unjoin", unjoinBundle)
                    } else {
                        isReconnect = false
                    }

                    // The fc 0 report records the proxy IP and whether the default server
                    // ("smart") or a chosen one ("choice") was used. "when" holds the raw session
                    // length in seconds.
                    val jsonObject = JSONObject()
                    jsonObject.put("fc", 0)
                    jsonObject.put("proxy", ApiConfig.proxyIp)
                    jsonObject.put("which", "socks")
                    jsonObject.put(
                        "how",
                        if (selectedServer.name == ServerInfoUnlock.Default_Name) "smart" else "choice"
                    )
                    jsonObject.put("when", seconds)
                    LogData.report(jsonObject)
                    connectTime = 0L
                }
                // Passing true here still leaves the result entry hidden unless resultStage is 1
                // and the screen is in the foreground.
                updateResultVisibility(true)
            }
        }
    }

    /**
     * The state change is launched on viewModelScope rather than applied inline. onVpnStateChanged
     * therefore runs after the caller returns, so state reads made right after this call can still
     * see the old value.
     */
    fun updateVpnState(value: BaseService.State) {
        viewModelScope.launch {

            onVpnStateChanged(value)

            val ip = if (AppConstants.currentIp.isEmpty()) {
                "noip"
            } else {
                AppConstants.currentIp
            }
            val ipState = if (AppConstants.currentIpState.isEmpty()) {
                "nostate"
            } else {
                AppConstants.currentIpState
            }
            when (value) {
                BaseService.State.Connected -> {
                    AnalyticsLogger.setJoinIpAndRefresh(ip, ipState)

                    val bundle2 = Bundle()
                    bundle2.putString("sour", "pic")
                    val ty2 = selectedServer.getLogCode().toString()
                    bundle2.putString("ty", ty2)
                    logAppEvent("join_success", bundle2)
                    val bundle3 = Bundle()
                    val currentTime = System.currentTimeMillis()
                    // Time from tap to connect, rounded up to whole seconds from connectStartTime.
                    // For example, 4300 ms gives ceil(4.3) = 5.
                    val diff = ceil((currentTime - connectStartTime) / 1000.0).toInt()
                    bundle3.putString("value_second", "$diff")
                    logAppEvent("value_connectSuccess", bundle3)
                }
                else -> {
                }
            }
            when (value) {
                BaseService.State.Stopping, BaseService.State.Stopped -> {
                    // Once the tunnel is going down, the joined IP and state are cleared to their
                    // placeholders. The placeholders are then pushed to AnalyticsLogger.
                    AppConstants.currentIp = "noip"
                    AppConstants.currentIpState = "nostate"
                    val useIp = if (AppConstants.currentIp.isEmpty()) {
                        "noip"
                    } else {
                        AppConstants.currentIp
                    }

                    val useIpState = if (AppConstants.currentIpState.isEmpty()) {
                        "nostate"
                    } else {
                        AppConstants.currentIpState
                    }
                    AnalyticsLogger.setJoinIpAndRefresh(useIp, useIpState)
                }
                else -> {
                }
            }

        }
    }

    /**
     * Duplicate values are ignored. Loading returns before any checks because no result exists
     * yet. For any other value, the flow moves on only once isConnectReady(true) holds. While the
     * 15 s timeout is still pending, the flow waits for the ad: it proceeds if the ad allows it,
     * or shows the ad if it is prepared. After the timeout has fired, it goes to the result
     * directly. If the ad is still loading, nothing happens here; setAdState or timeoutJob picks
     * it up later.
     */
    private fun speedTestState(value: ConnectState) {
        if (speedTestState === value) return
        speedTestState = value
        if (speedTestState == ConnectState.Loading) return
        val isReady = isConnectReady(true)
        val hasTimeout = isTimeoutJobActive()
        if (isReady) {
            if (hasTimeout) {
                if (adState.canNext) {
                    timeoutJob.cancelIfActive()
                    proceedToResult()
                } else if (adState == AdState.AdIsPrepare) {
                    showConnectAd()
                }
            } else {
                proceedToResult()
            }
        }
    }

    /**
     * With isCheckMinWait, a result that arrives inside the first 2 s is held back until checkJob
     * finishes. Without it, only the speed-test result counts. The local copy of checkJob allows
     * the smart cast on isActive.
     */
    fun isConnectReady(isCheckMinWait: Boolean): Boolean {
        val checkJob = checkJob
        if (isCheckMinWait) {
            val notReady = !speedTestState.hasResult || (checkJob != null && checkJob.isActive)
            if (notReady) return false
        } else {
            return speedTestState.hasResult
        }
        return true
    }

    /**
     * True only during the 15 s window before timeoutJob fires or is cancelled.
     */
    private fun isTimeoutJobActive(): Boolean {
        return timeoutJob != null && timeoutJob!!.isActive
    }

    /**
     * Cancels both timers and starts the VPN via proceedToResult before the ad is shown. The ad
     * therefore never delays the connection. In the background the ad is skipped entirely. The 200
     * ms delay runs before the cached ad is fetched. A missing cache ends as AdIsFailed, which
     * lets the flow continue.
     */
    fun showConnectAd() {
        timeoutJob.cancelIfActive()
        adJob.cancelIfActive()
        proceedToResult()
        if (!isForeground) return

        viewModelScope.launch {
            delay(200)

            val supplier = AdUsageManager.getCachedAd(AdManager.AdPosition.Connecting)
            if (supplier == null) {
                setAdState(AdState.AdIsFailed)
            } else {
                (supplier as InterstitialAdController).source = "join"
                supplier.show(adCallback, activity, 768)
            }
        }
    }

    /**
     * Maps every ad event onto setAdState, so the connect flow reacts only to adState changes.
     * onError is treated exactly like onFailed.
     */
    private val adCallback = object : AdCallbackAdapter() {
        override fun onClick() {
            AdUsageManager.recordAdClick(AdManager.AdPosition.Connecting)
        }

        override fun onLoading() {
            setAdState(AdState.AdIsLoading)
        }

        override fun onLoaded() {
            setAdState(AdState.AdIsPrepare)
        }

        override fun onOverLimit() {
            setAdState(AdState.AdIsLimited)
        }

        override fun onClosed() {
            setAdState(AdState.AdIsClosed)
        }

        override fun onShown() {
            setAdState(AdState.AdIsShow)
            AdUsageManager.recordAdShow(AdManager.AdPosition.Connecting)
        }

        override fun onFailed(error: String?) {
            super.onFailed(error)
            setAdState(AdState.AdIsFailed)
        }

        override fun onError(msg: String?) = onFailed(msg)
    }

    /**
     * Duplicates are ignored. AdIsInit, which only resetConnection sets, returns before any side
     * effects. The visibility update also skips in that case, leaving it to the reset.
     */
    private fun setAdState(value: AdState) {
        if (adState === value) return
        adState = value
        if (adState === AdState.AdIsInit) return

        // Covers the case where the speed test finished first and was waiting inside the timeout
        // window. That branch ends here, at the moment the ad becomes ready.
        if (speedTestState.hasResult && adState == AdState.AdIsPrepare && isTimeoutJobActive()) {
            showConnectAd()
        }

        if (adState == AdState.AdIsLoading) {
            // Poll until the connect ad has finished loading
            adJob = viewModelScope.launch {
                // Checks the cache once per second until it holds a Connecting ad. There is no
                // upper bound on the wait. resetConnection, proceedToResult, onConnectFailed and
                // showConnectAd all end the loop by cancelling adJob.
                delay(1000)
                while (!AdManager.hasCache(AdManager.AdPosition.Connecting)) {
                    delay(1000)
                }
                if (isActive) {
                    setAdState(AdState.AdIsPrepare)
                }
            }
        }
        // The result entry tracks ad progress only while the service is Connected. In every other
        // state it is hidden.
        updateResultVisibility(
            (adState.canNext || adState == AdState.AdIsLoading) && currentState == BaseService.State.Connected
        )
    }

    val resultReady = MutableLiveData(false)

    fun updateResultVisibility(isShow: Boolean) {
        // The result entry needs all three conditions: a connect has reached proceedToResult
        // (resultStage is 1), the screen is in the foreground, and the caller allows it.
        resultReady.value = isShow && resultStage != 0 && isForeground
    }

    /**
     * Preloads the Result ad on every resume, and again in tryConnect, so the result page has an
     * ad ready.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        isForeground = true

        AdManager.loadAd(AdManager.AdPosition.Result, null)
    }

    /**
     * 0 means the current attempt has not reached proceedToResult. 1 means it has. Only
     * resetConnection sets it back to 0.
     */
    var resultStage = 0

    /**
     * Foreground is cleared on ON_STOP, not on ON_PAUSE. A paused but still visible screen
     * therefore counts as foreground for ads and the result entry.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        isForeground = false
    }

    /**
     * The single point where the VPN actually starts. An Error result turns into the failure path
     * instead, so every caller can call this without checking speedTestState first.
     * Core.startService uses the profile id written to DataStore by connectCoroutine.
     */
    fun proceedToResult() {
        adJob.cancelIfActive()
        if (speedTestState == ConnectState.Error) {
            onConnectFailed()
            return
        }
        resultStage = 1

        Core.startService()
    }

    /**
     * Returns true when an alert was launched, which makes connect abort this tap. Alerts of any
     * type other than 2 show on every tap for as long as AlertHolder.updateAlert is set.
     */
    private fun showPendingAlert(): Boolean {
        val activity = activity

        val alert = AlertHolder.updateAlert
        // A type 2 alert is only shown once
        if (alert != null && !(AlertHolder.alertShown && alert.type == 2)) {
            alert.action = RateAppAction(activity)

            if (AlertHolder.updateAlert!!.type == 2) {
                AlertHolder.alertShown = true
            }
            AlertActivity.launch(activity, AlertHolder.updateAlert!!)
            return true
        }
        return false
    }

    /**
     * Checks run in a fixed order: a pending alert blocks everything, a tap while connected stops
     * the VPN, and otherwise the system VPN permission is requested. tryConnect runs directly only
     * when VpnService.prepare returns null, meaning permission is already granted. Otherwise the
     * system dialog is started with request code 0x100, and its result is delivered to the
     * activity.
     */
    fun connect() {
        if (showPendingAlert()) {
            return
        }

        if (currentState == BaseService.State.Connected) {
            viewModelScope.launch {
                stopVpn()
            }
            return
        }

        val intent = VpnService.prepare(this.activity)
        if (intent != null) {
            this.activity.startActivityForResult(intent, 0x100)

            logAppEvent("system_permission_VPN", null)
        } else {
            tryConnect()
        }
    }

    fun reConnect(from: String) {
        viewModelScope.launch {
            // Only a connected session ends in the Stopped that clears the flag.
            isReconnect = currentState == BaseService.State.Connected
            // The 300 ms pause lets the launched Idle state from resetConnection apply before
            // connect reads currentState.
            resetConnection()
            delay(300)
            serverRepository.updateSource(from)
            connect()
        }
    }

    fun tryConnect() {

        // The first connect attempt hides the guide animation and logs first_success. The stored
        // "guide" flag is cleared so this happens once per install's data.
        if (KeyValueStore.getValue("guide", true)) {
            KeyValueStore.putValue("guide", false)
            activity.findViewById<LottieAnimationView>(R.id.guideView).visibility = View.GONE
            logAppEvent("first_success", Bundle())
        }

        val connectivityManager =
            FreeApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as unavailable. In that case only the toast shows, and no
        // attempt is started.
        var networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isAvailable = networkInfo?.isAvailable ?: false

        if (!isAvailable) {
            Toast.makeText(FreeApp.context, "Poor Internet", Toast.LENGTH_LONG).show()
        }

        if (isAvailable) {
            val bundle8 = Bundle()
            bundle8.putString("sour", serverRepository.source)
            val finalreason: String = selectedServer.getLogCode().toString()
            bundle8.putString("ty", finalreason)

            logAppEvent("join_start", bundle8)

            val bundle10 = Bundle()
            bundle10.putString("result", "start")
            logAppEvent("connect_click", bundle10)

            // Resets before starting new jobs, so stale timers and an earlier connectJob cannot
            // act on this attempt. connectStartTime is set afterwards because every duration event
            // is measured from it.
            resetConnection()
            connectStartTime = System.currentTimeMillis()
            // After 2 s, a result that came in early is acted on. Results arriving later go
            // through speedTestState.
            checkJob = viewModelScope.launch {
                delay(2000)
                if (isConnectReady(false)) {
                    if (adState.canNext) {
                        timeoutJob.cancelIfActive()
                        proceedToResult()
                    }
                    if (adState == AdState.AdIsPrepare) {
                        showConnectAd()
                    }
                }
            }

            // At 15 s, a finished result goes to the ad or straight to the result. With no result
            // and no speed test running, the attempt fails and is reset. A test still in
            // SpeedTesting is left alone. When it finishes, speedTestState sees the timeout
            // already done and calls proceedToResult without waiting for the ad.
            timeoutJob = viewModelScope.launch {
                delay(15000)
                if (speedTestState.hasResult) {
                    if (adState == AdState.AdIsPrepare) {
                        showConnectAd()
                    } else {
                        proceedToResult()
                    }
                } else if (speedTestState != ConnectState.SpeedTesting) {
                    onConnectFailed()
                    resetConnection()
                }
            }

            connectJob = viewModelScope.launch {
                connectCoroutine()
            }
            AdManager.loadAd(AdManager.AdPosition.Result, null)
        }
    }

    /**
     * As a CoroutineScope extension, isActive refers to connectJob, which resetConnection cancels.
     * Every isActive check below therefore stops a cancelled attempt from writing state.
     */
    private suspend fun CoroutineScope.connectCoroutine() {
        speedTestState(ConnectState.Loading)
        AdManager.loadAd(AdManager.AdPosition.Connecting, adCallback)
        updateVpnState(BaseService.State.Connecting)

        // The HTTP request runs on the IO dispatcher. This coroutine suspends until ResultCallback
        // resumes with the response.
        val deferred = async(Dispatchers.IO) { fetchServers() }
        val result = deferred.await()

        if (result.code == 200) {
            val bundle2 = Bundle()
            val ty2: String = selectedServer.getLogCode().toString()
            bundle2.putString("ty", ty2)
            logAppEvent("join_success1", bundle2)

            if (isActive) {
                speedTestState(ConnectState.SpeedTesting)
                try {
                    // Each array element must carry the keys ip, port, pwt, enc, stadt_n, land_n
                    // and land_c. A missing string fails its !!, and the catch below turns that
                    // into Error with an fc 3 report.
                    val array = JSON.parseArray(result.data)
                    val servers = ArrayList<ServerInfo>()
                    val size = array.size
                    for (index in 0 until size) {
                        val jsonObject = array.getJSONObject(index)
                        servers.add(
                            ServerInfo(
                                jsonObject.getString("ip")!!,
                                jsonObject.getIntValue("port"),
                                jsonObject.getString("pwt")!!,
                                jsonObject.getString("enc")!!,
                                jsonObject.getString("stadt_n")!!,
                                jsonObject.getString("land_n")!!,
                                jsonObject.getString("land_c")!!
                            )
                        )
                    }
                    if (servers.isEmpty()) {
                        failReason = "noserver"
                        speedTestState(ConnectState.Error)

                        val bundle1 = Bundle()
                        bundle1.putString("result", "fail_getip")
                        logAppEvent("connect_click", bundle1)
                        val jsonObject = JSONObject()
                        jsonObject.put("fc", 1)
                        LogData.report(jsonObject)
                        return
                    }
                    // Servers are tested by serverRepository.pingConfigArr, and the block runs
                    // with each server's score filled in. The per-IP delays are also collected
                    // into a report item.
                    serverRepository.pingConfigArr(servers, 2) {
                        val delayMap = JSONObject()
                        for (server in servers) {
                            delayMap.put(server.ip, server.score)
                        }
                        val reportArray = JSONArray()
                        val reportItem = JSONObject()
                        reportItem.put("package", LogData.appPackage)
                        reportItem.put("version", LogData.appVersion)
                        reportItem.put("os", LogData.osName)
                        reportItem.put("aId", LogData.appId)
                        reportItem.put("tier", 0)
                        reportItem.put("level1", "delay")
                        reportItem.put("level2", "icmp")
                        reportItem.put("level3", delayMap)
                        reportArray.add(reportItem)
                        reportArray.toJSONString()

                        // 99999 marks a server that did not answer the speed test
                        val reachable = servers.filter { it.score != 99999 }
                        if (reachable.isEmpty()) {
                            val bundle = Bundle()
                            bundle.putString("result", "fail_speedtest")
                            logAppEvent("connect_click", bundle)
                            val jsonObject = JSONObject()
                            jsonObject.put("fc", 2)
                            LogData.report(jsonObject)
                            if (isActive) {
                                failReason = "te"
                                speedTestState(ConnectState.Error)
                            }
                        } else {
                            val bundle = Bundle()
                            bundle.putString("ty", selectedServer.getLogCode().toString())
                            logAppEvent("join_success2", bundle)
                            if (isActive) {
                                // Takes the first reachable server in the list's order. It becomes
                                // bestServer and the proxy IP, and its fields fill a new Profile.
                                val server = reachable[0]
                                val profile = Profile()
                                bestServer = server
                                ApiConfig.proxyIp = server.ip
                                AppConstants.currentIpState = server.countryCode
                                AppConstants.currentIp = server.ip
                                profile.host = server.ip
                                profile.password = server.password
                                profile.remotePort = server.port
                                profile.name = server.city
                                profile.method = server.encryption
                                ProfileManager.createProfile(profile)
                                // If the created profile cannot be read back by its id, an empty
                                // Profile is created instead and its id is used.
                                // DataStore.profileId therefore always points at a created profile
                                // before Prepared is set.
                                var savedProfile = ProfileManager.getProfile(profile.id)
                                if (savedProfile == null) {
                                    savedProfile = Profile()
                                    ProfileManager.createProfile(savedProfile)
                                }
                                DataStore.profileId = savedProfile.id
                                speedTestState(ConnectState.Prepared)
                            }
                        }
                    }
                } catch (e: Exception) {
                    speedTestState(ConnectState.Error)
                    val jsonObject = JSONObject()
                    jsonObject.put("fc", 3)
                    LogData.report(jsonObject)
                }
            }
            return
        }

        // Any non-200 code fails with reason "adm" and an fc 1 report. Code 1400 shows a fixed
        // alert with NoOpAction. Code 11121 re-requests the config and then tries the
        // pending-alert path. Other codes log fail_getip.
        failReason = "adm"
        if (isActive) {
            val jsonObject = JSONObject()
            jsonObject.put("fc", 1)
            LogData.report(jsonObject)
            speedTestState(ConnectState.Error)
            when (result.code) {
                1400 -> AlertActivity.launch(
                    activity,
                    AlertInfo(
                        "Connect Failed",
                        "Due to policy reasons, we are unable to provide servers to mainland China.",
                        "Ok",
                        4,
                        "",
                        NoOpAction
                    )
                )
                11121 -> NetClient.request(
                    ApiConfig.configUrl,
                    "05",
                    callback = UpdateConfigCallback { showPendingAlert() }
                )
                else -> {
                    val bundle = Bundle()
                    bundle.putString("result", "fail_getip")
                    logAppEvent("connect_click", bundle)
                }
            }
        }
    }

    private fun stopVpn() {
        Core.stopService()
    }

    // Called for the disconnected result page's "Connect again" (outcome_unjoin): the engine is
    // already stopped there, so the coroutine's action connects again (join_start carries that source).
    fun disconnect() {
        viewModelScope.launch { DisconnectCoroutine(this@MainViewModel) { connect() }.run() }
    }

    /**
     * selectedServer is read before suspending, so a server change during the request does not
     * alter the URL. A non-default server places its cityCode between "00" and "ed". For example,
     * cityCode 12 gives urlV2 + "0012ed/". The default server uses a fixed segment.
     */
    private suspend fun fetchServers(): ApiResponse {
        val server = selectedServer
        return suspendCancellableCoroutine { continuation ->
            val addParams = if (!server.isDefault()) "00" + server.cityCode + "ed" else "00931ed"
            val callback = ResultCallback(continuation)
            val url = "${ApiConfig.urlV2}$addParams/"
            NetClient.request(url, callback = callback)
        }
    }

    /**
     * Cancels ad polling, logs join_fail with failReason and the elapsed seconds, and pushes
     * Stopped through updateVpnState. connectTime is still 0 when no session was established, so
     * the Stopped branch then skips the duration reports.
     */
    fun onConnectFailed() {
        adJob.cancelIfActive()
        val bundle7 = Bundle()
        bundle7.putString("ty", selectedServer.getLogCode().toString())
        bundle7.putString("sour", failReason)
        logAppEvent("join_fail", bundle7)

        val bundle6 = Bundle()
        val finalTime = ceil((System.currentTimeMillis() - connectStartTime) / 1000.0).toInt()
        bundle6.putString("value_second", "$finalTime")
        logAppEvent("value_connectFail", bundle6)

        speedTestState(ConnectState.Idle)
        updateVpnState(BaseService.State.Stopped)
        Toast.makeText(activity, "Connect Failed", Toast.LENGTH_SHORT).show()
        hideLoading()
    }

    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        updateVpnState(state)
    }

    /**
     * While an attempt is Connecting, that state is kept regardless of what the service reports.
     * Otherwise the service's int state is used as an index into BaseService.State. A dead binder
     * counts as Idle. This path calls onVpnStateChanged directly, so the analytics in
     * updateVpnState do not fire.
     */
    override fun onServiceConnected(service: IShadowsocksService) {
        onVpnStateChanged(
            try {
                if (currentState !== BaseService.State.Connecting)
                    BaseService.State.values()[service.state]
                else
                    BaseService.State.Connecting

            } catch (_: DeadObjectException) {
                BaseService.State.Idle
            }
        )
    }

    override fun onServiceDisconnected() {
        updateVpnState(BaseService.State.Idle)
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
    }

    override fun trafficPersisted(profileId: Long) {
    }

    override fun onBinderDied() {
        rebindService()
    }

    /**
     * Any preference key change rebinds the service.
     */
    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
        rebindService()
    }

    /**
     * Disconnects before connecting so only one binding with this callback exists.
     */
    fun rebindService() {
        vpnConnection.disconnect(activity)
        vpnConnection.connect(activity, this)
    }

    /**
     * isLoading changes immediately, while the spinner starts on the main thread through
     * GlobalScope. It turns 0 to 360 degrees about its centre once per second, repeats without end
     * and runs at constant speed, until hideLoading clears it.
     */
    fun showLoading() {
        isLoading.set(true)
        val activityReference = activity
        GlobalScope.launch(Dispatchers.Main) {
            val rotate = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotate.duration = 1000
            rotate.repeatCount = Animation.INFINITE
            rotate.interpolator = LinearInterpolator()
            activityReference.findViewById<ImageView>(R.id.inOperationImg).startAnimation(rotate)
        }
    }

    fun hideLoading() {
        isLoading.set(false)
        activity.findViewById<ImageView>(R.id.inOperationImg).clearAnimation()
    }

    /**
     * All four jobs are cancelled before any state is reset, so none of them can react to the
     * reset values. The service is stopped only when it is Connected. The Idle state is launched,
     * so it applies after this method returns.
     */
    fun resetConnection() {
        connectJob.cancelIfActive()
        timeoutJob.cancelIfActive()
        checkJob.cancelIfActive()
        adJob.cancelIfActive()
        speedTestState(ConnectState.Idle)
        setAdState(AdState.AdIsInit)
        if (currentState == BaseService.State.Connected) Core.stopService()
        updateVpnState(BaseService.State.Idle)
        resultStage = 0
    }

    /**
     * Null-safe, so jobs that were never started can be passed in.
     */
    private fun Job?.cancelIfActive() {
        if (this?.isActive == true) {
            cancel()
        }
    }

    /**
     * state_select is logged only for an actual change. The choice is copied to the companion so
     * other screens can read it.
     */
    fun useThisServer(newServer: ServerInfoUnlock) {
        if (!selectedServer.isSame(newServer)) {
            val bundle = Bundle()
            bundle.putString("yt", newServer.getLogCode())
            logAppEvent("state_select", bundle)
        }
        if (!selectedServer.isSame(newServer)) {
            selectedServer = newServer
            currentServer = newServer
        }
    }

    /**
     * Process-wide values shared beyond this view model. state mirrors currentState, bestServer is
     * set after a successful speed test, and connectStartTime is set at each tryConnect.
     */
    companion object {
        var currentServer = ServerInfoUnlock()
        var bestServer: ServerInfo? = null
        var state = BaseService.State.Idle
        var connectStartTime: Long = 0

        fun connected(): Boolean = state == BaseService.State.Connected
    }

}

/**
 * Drops events with an empty name. Everything else, apart from the consumed "Home" case, goes to
 * Firebase Analytics with the bundle, which may be null.
 */
private fun logAppEvent(eventName: String, bundle: Bundle?) {
    if (eventName.isEmpty()) return
    // A pending jump to the home page swallows one "Home" event
    if (eventName == "Home" && AnalyticsLogger.checkJumpLogHome()) {
        AnalyticsLogger.jumpedHome = false
        return
    }
    AnalyticsReporter.firebaseAnalytics.logEvent(eventName, bundle)
}
