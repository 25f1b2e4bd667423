/*
 * Sets up the app at process start. In the main process only, it sets up ads, key-value storage,
 * analytics, network config requests and a stats report, then registers ActivityTracker. In every
 * process, it configures the shadowsocks Core, moves storage, copies ACL assets and creates
 * notification channels. ActivityTracker keeps one shared count of started activities, and each
 * start or stop goes through updateVisibility. updateVisibility detects the moves to foreground
 * and background, logs Firebase events timing the stay in and out of the app, and reopens
 * LoadingActivity on return. The tracker logs through AnalyticsReporter.firebaseAnalytics, so it
 * is registered only after that field is assigned.
 */
package com.free.vpn.fast.speed.proxy

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.UserManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.work.Configuration
import androidx.work.WorkManager
import com.free.vpn.fast.speed.proxy.loading.LoadingActivity
import com.free.vpn.fast.speed.proxy.main.MainActivity
import com.free.vpn.fast.speed.proxy.main.MainViewModel
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.tencent.mmkv.MMKV
import app.ads.data.ApiConfig
import app.ads.data.AdIdFetcher
import ads.preload.AdConfigCallback
import ads.preload.DefaultConfigLoader
import ads.preload.AdManager
import ads.preload.AdManager.AdPosition
import app.ads.frequency.AdShowRecord
import app.logdata.LogData
import app.network.getAndroidId
import app.network.getAppPackageName
import app.network.getVersionName
import app.network.getVersionParts
import app.network.CountryCallback
import app.network.KeyValueStore
import app.analytics.AnalyticsReporter
import app.analytics.IpPollThread
import app.analytics.AnalyticsLogger
import app.net.http.NetClient
import app.net.http.QueryBuilder
import com.github.shadowsocks.ConfigureLauncher
import com.github.shadowsocks.Core
import com.github.shadowsocks.acl.AclStorage
import com.github.shadowsocks.net.TcpFastOpen
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.utils.DirectBootHelper
import kotlinx.coroutines.DEBUG_PROPERTY_NAME
import kotlinx.coroutines.DEBUG_PROPERTY_VALUE_ON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.TimeZone
import java.util.UUID
import java.util.Vector
import kotlin.math.ceil

class FreeApp : Application() {
    companion object {
        /**
         * Assigned only inside the main-process branch of onCreate; because it is lateinit,
         * reading it in any other process throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        /**
         * Wall-clock millis of the last move to background; 0 means the app has not left the
         * foreground yet in this process, which suppresses the value_outApp event.
         */
        var lastLeaveTime = 0L
        /**
         * Millis of the last move to foreground, the start point for the value_inApp duration.
         */
        var lastEnterTime = 0L
    }

    /**
     * Counts visible activities instead of tracking each one, so only the start and stop callbacks
     * do any work.
     */
    class ActivityTracker : ActivityLifecycleCallbacks {
        companion object {
            /**
             * Started minus stopped activities; it lives in the companion, so every tracker
             * instance shares it.
             */
            var startedCount: Int = 0
            /**
             * Weak, so remembering the last started activity does not keep it from being collected
             * after it is destroyed.
             */
            var currentActivity: WeakReference<Activity>? = null

            /**
             * newCount is the new started count and previousCount the previous one. Every foreground
             * and background event is derived from this pair.
             */
            fun updateVisibility(newCount: Int) {
                val previousCount = startedCount

                startedCount = newCount

                // Only the 0 to 1 step counts as foreground; when A opens B, B's onStart comes
                // before A's onStop, so the count goes 1, 2, 1 and no event fires.
                val cameToForeground = previousCount == 0 && newCount == 1

                if (cameToForeground) {
                    // The "Home" event is skipped once after a jump back to the home screen.
                    if ("appOpen_man" == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                        AnalyticsLogger.jumpedHome = false
                    } else {
                        AnalyticsReporter.firebaseAnalytics.logEvent("appOpen_man", null)
                    }

                    // This is the activity just started, since onActivityStarted stores it before
                    // calling here.
                    val topActivity = currentActivity?.get()
                    var isShowingAd = AdManager.isShowing

                    var isConnecting =
                        (MainViewModel.state == BaseService.State.Connecting)
                    // The flag is set on a return into MainActivity unless the VPN is still
                    // connecting.
                    if (((topActivity is MainActivity)) && (!isConnecting)) {
                        AnalyticsLogger.jumpedHome = true
                    }

                    // No relaunch while LoadingActivity is already on top, an ad is showing, or
                    // the VPN is connecting; otherwise LoadingActivity opens with hotReturnToApp
                    // set to true.
                    if ((((topActivity is LoadingActivity)) || (isShowingAd) || (isConnecting))) {

                    } else {
                        var context = FreeApp.context
                        var intent = Intent(context, LoadingActivity::class.java)
                        intent.putExtra("hotReturnToApp", true)
                        // NEW_TASK is needed because the start comes from the application context
                        // rather than from an activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        FreeApp.context.startActivity(intent)
                    }
                }

                // Skipped on a cold start because lastLeaveTime is still 0; e.g. back after 90 s
                // gives 1.5 minutes, ceil makes it 2, sent as "2".
                if ((((cameToForeground)) && (lastLeaveTime != 0L))) {
                    var bundle = Bundle()
                    var min = (System.currentTimeMillis() - lastLeaveTime) / 1000 / 60.0
                    bundle.putString("value_min", ceil(min).toInt().toString())

                    if ("value_outApp" == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                        AnalyticsLogger.jumpedHome = false
                    } else {
                        AnalyticsReporter.firebaseAnalytics.logEvent("value_outApp", bundle)
                    }
                }

                // A count of 0 means the last visible activity stopped; e.g. a 12.3 s stay gives
                // value_second "13".
                if (startedCount == 0) {
                    lastLeaveTime = System.currentTimeMillis()
                    var second = (System.currentTimeMillis() - lastEnterTime) / 1000.0
                    var bundle = Bundle()
                    bundle.putString("value_second", ceil(second).toInt().toString())
                    if ("value_inApp" == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                        AnalyticsLogger.jumpedHome = false
                    } else {
                        AnalyticsReporter.firebaseAnalytics.logEvent("value_inApp", bundle)
                    }
                }
                if (cameToForeground) {
                    // Set after the checks above, so the next value_inApp measures from this
                    // return.
                    lastEnterTime = System.currentTimeMillis()
                }
            }
        }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle,
        ) {
        }

        override fun onActivityStarted(activity: Activity) {
            currentActivity =
                WeakReference(activity)
            // currentActivity is updated first so updateVisibility sees the new activity as top.
            updateVisibility(
                startedCount + 1
            )
        }

        override fun onActivityStopped(activity: Activity) {
            updateVisibility(
                startedCount - 1
            )
        }
    }

    /**
     * The main-process work comes first, so context is set before any later code in this process
     * reads it.
     */
    override fun onCreate() {
        super.onCreate()
        var activityManager = (getSystemService(ACTIVITY_SERVICE) as ActivityManager)
        val myPid = Process.myPid()
        var processName = ""
        var pkgName = this.packageName
        // If no entry matches this pid, processName stays "" and the main-process setup is
        // skipped, while the VPN setup below still runs.
        for (app in activityManager.runningAppProcesses) {
            if (app.pid == myPid) {
                processName = app.processName
                break
            }
        }

        // Only the main process initializes the app services.
        if (processName == pkgName) {
            context = this
            // Changes the JVM default zone for the whole process, so any later formatting with the
            // default zone uses GMT.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"))

            MobileAds.initialize(this)
            MMKV.initialize(this)
            val keyValueStore = KeyValueStore
            var firstLaunchTime = keyValueStore.getValue("firstLaunchTime", 0L)
            // 0 means no first launch was stored: the first start records now, and any later start
            // clears guide, so guide stays true only during the first launch.
            if (firstLaunchTime == 0L) {
                keyValueStore.putValue("firstLaunchTime", System.currentTimeMillis())
            }
            else {
                if (keyValueStore.getValue("guide", true) == true) {
                    keyValueStore.putValue("guide", false)
                }
            }

            val query = QueryBuilder
            query.versionName = getVersionName()
            query.buildName = getAppPackageName()
            query.channelName = UUID.randomUUID().toString()
            query.deviceId = getAndroidId()
            query.versionParts = getVersionParts()

            Thread(AdIdFetcher).start()

            // Every AdPosition gets an empty cache and a show record before any config below is
            // parsed or loaded.
            for (adPosition in AdPosition.values()) {
                AdManager.adCache[adPosition] = Vector()
                AdManager.positionStates[adPosition] = AdShowRecord(adPosition)
            }
            val config = KeyValueStore.getValue("adConfigCache", "")

            // With no cached config, DefaultConfigLoader runs on a background thread; otherwise
            // the cached text is parsed on the main thread before onCreate goes on.
            if (config.isEmpty()) {
                // 异步方式加载
                Thread(DefaultConfigLoader).start()
            } else {
                // 同步方式解析
                AdManager.parseConfig(config)
            }

            // This request is sent whether or not a cached config exists; AdConfigCallback handles
            // the reply.
            NetClient.get(
                ApiConfig.urlV2Zero, "1o",
                callback = AdConfigCallback()
            )

            FirebaseApp.initializeApp(this)
            // Must be assigned before the tracker is registered at the end of this block, since
            // updateVisibility logs through it.
            AnalyticsReporter.firebaseAnalytics = Firebase.analytics

            NetClient.post(ApiConfig.configUrl, "",
                "", CountryCallback(null), "", true, true)

            IpPollThread().start()

            val logData = LogData
            val log = StatsReporter
            var host = context
            logData.appPackage = host.packageName
            logData.appVersion = host.packageManager.getPackageInfo(host.packageName, 0).versionName
            logData.appId = Settings.System.getString(host.contentResolver, Settings.Secure.ANDROID_ID) // 获取android_id
            // StatsReporter is handed to LogData.report on the IO dispatcher, so onCreate does not
            // wait for the report.
            GlobalScope.launch(Dispatchers.IO) {
                logData.report(log)
            }

            registerActivityLifecycleCallbacks(ActivityTracker())
        }
        // vpn
        val vpnConfig = (MainActivity::class)
        // From here on the code is outside the main-process check and runs in every process of the
        // app.
        val sdkInt = Build.VERSION.SDK_INT
        Core.app = this
        // The launcher is given MainActivity's class.
        Core.configureLauncher = ConfigureLauncher(vpnConfig)

        // Move the database and custom rules to the device storage.
        if (sdkInt >= Build.VERSION_CODES.N) {
            Core.deviceStorage.moveDatabaseFrom(this, "config.db")

            val rulesfile = ("custom-rules")
            val fromFile = AclStorage.getFile(rulesfile, this)
            // The old file is deleted after its text is written to the new location, so this copy
            // happens only while the old file still exists.
            if (fromFile.canRead()) {
                val toFile = AclStorage.getFile(rulesfile)
                val charset = Charsets.UTF_8
                val text = FileInputStream(fromFile).reader(charset).use { it.readText() }
                toFile.writeText(text)
                fromFile.delete()
            }
        }

        // Turns on kotlinx.coroutines debug mode for this whole process.
        System.setProperty(
            DEBUG_PROPERTY_NAME,
            DEBUG_PROPERTY_VALUE_ON
        )
        // WorkManager is initialized by hand here with Core.deviceStorage as its context.
        WorkManager.initialize(
            Core.deviceStorage,
            Configuration.Builder().build()
        )
        if (sdkInt >= Build.VERSION_CODES.N && DataStore.directBootAware) {
            val userManager =
                ContextCompat.getSystemService(this, UserManager::class.java)
            // DirectBootHelper.update runs only when the store is direct-boot aware and the user
            // is already unlocked.
            if (userManager?.isUserUnlocked == true) {
                DirectBootHelper.update()
            }
        }

        if (DataStore.tcpFastOpen && !TcpFastOpen.sendEnabled) {
            // runBlocking holds onCreate until enabling finishes; it runs only when the preference
            // asks for fast open and sending is not yet on.
            runBlocking { TcpFastOpen.enable() }
        }

        // acl.
        if (DataStore.store.getLong("assetUpdateTime", -1L) != Core.packageInfo.lastUpdateTime) {
            val assetManager = assets
            try {
                // Each file under assets/acl is written to noBackupFilesDir under the same name,
                // replacing any older copy.
                for (file in assetManager.list("acl")!!) assetManager.open("acl/$file")
                    .use { input ->
                        File(Core.deviceStorage.noBackupFilesDir, file).outputStream()
                            .use { output -> input.copyTo(output) }
                    }
                // The time is stored only after a full copy, so a failed copy is retried at the
                // next start.
                DataStore.store.putLong("assetUpdateTime", Core.packageInfo.lastUpdateTime)
            } catch (ex: IOException) {
                // The copy stops at the first IOException and assetUpdateTime is left unchanged.
                ex.printStackTrace()
            }
        }

        // notification
        if (sdkInt >= Build.VERSION_CODES.O) {

            // On O and above, all three channels are created with low importance on each start,
            // and the service-nat channel is removed.
            val manager = ContextCompat.getSystemService(Core.app, NotificationManager::class.java)!!
            manager.createNotificationChannels(listOf(
                NotificationChannel("service-vpn", Core.app.getText(
                    R.string.service_vpn), NotificationManager.IMPORTANCE_LOW),
                NotificationChannel("service-proxy", Core.app.getText(
                    R.string.service_proxy), NotificationManager.IMPORTANCE_LOW),
                NotificationChannel("service-transproxy", Core.app.getText(
                    R.string.service_transproxy), NotificationManager.IMPORTANCE_LOW)))
            manager.deleteNotificationChannel("service-nat")
        }
    }
}
