/*
 * Runs the home screen: it binds a MainViewModel to the data-bound layout, registers that model as
 * a lifecycle observer and DataStore change listener, and routes its resultReady and statusText
 * LiveData to navigation and state-text observers. It also receives results from the VPN
 * permission prompt and two server-related screens, applying a chosen server before reconnecting
 * or disconnecting. Analytics events are sent on the first home visit, while the guide is shown,
 * when the drawer closes, and on the first resume after each stop.
 */
package com.free.vpn.fast.speed.proxy.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout

import com.airbnb.lottie.LottieAnimationView
import com.free.vpn.fast.speed.proxy.FreeApp
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.ads.ui.HomeAdmobNatAdFragment
import com.free.vpn.fast.speed.proxy.alert.AlertActivity
import com.free.vpn.fast.speed.proxy.databinding.ActivityMainBinding
import com.free.vpn.fast.speed.proxy.loading.LoadingViewModel
import com.free.vpn.fast.speed.proxy.view.BaseActivity

import app.util.log.DebugLog
import app.analytics.AnalyticsReporter
import app.analytics.AnalyticsLogger
import app.ads.config.AlertHolder
import app.ads.config.OpenBrowserAction
import ads.preload.AdUsageManager
import app.main.task.ResultNavObserver
import app.main.task.StateTextObserver
import app.servers.unlock.info.ServerInfo
import app.network.KeyValueStore
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.bg.BaseService

import unnamed.MainMenuClickHandler

/**
 * Main Activity
 */
class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate, so onActivityResult and the other callbacks rely on onCreate having
     * already run.
     */
    lateinit var mainViewModel: MainViewModel
    lateinit var binding: ActivityMainBinding
    /**
     * Reset to true in every onStop, so the "Home" page event goes out once per return to the
     * foreground rather than on every resume.
     */
    var firstResume = true

    /**
     * Resets the connected animation to its first frame.
     */
    fun resetConnectionAnimation() {
        // Cancelling alone leaves the animation on its current frame, so progress is then set to
        // 0f to show the first frame.
        findViewById<LottieAnimationView>(R.id.connectedLottie).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.connectedLottie).progress = 0f
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A RESULT_OK here leads to tryConnect before "system_permission_VPN_1" is logged. Any
            // other result logs "system_permission_VPN_0" and shows a toast.
            256 -> if (resultCode == Activity.RESULT_OK) {
                // VPN permission granted
                mainViewModel.tryConnect()
                val eventName = "system_permission_VPN_1"
                if (eventName == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                    AnalyticsLogger.jumpedHome = false
                } else {
                    AnalyticsReporter.firebaseAnalytics.logEvent(eventName, null)
                }
            } else {
                val eventName = "system_permission_VPN_0"
                if (eventName == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                    AnalyticsLogger.jumpedHome = false
                } else {
                    AnalyticsReporter.firebaseAnalytics.logEvent(eventName, null)
                }
                Toast.makeText(this, "Permission denied to create a VPN service", Toast.LENGTH_SHORT).show()
            }
            // The chosen server is applied whenever the intent carries one, whatever the result
            // code. A reconnect, tagged "state_list", happens only on RESULT_OK.
            512 -> {
                if (data != null) {
                    data.getSerializableExtra("choiceServer")?.let {
                        mainViewModel.useThisServer(it as ServerInfo)
                        // Reassigning the binding variable makes data binding re-evaluate the
                        // layout expressions against the updated model.
                        binding.mainViewModel = mainViewModel
                    }
                }
                if (resultCode == Activity.RESULT_OK) {
                    mainViewModel.reConnect("state_list")
                }
            }
            1024 -> {
                if (data != null) {
                    data.getSerializableExtra("choiceServer")?.let {
                        mainViewModel.useThisServer(it as ServerInfo)
                        binding.mainViewModel = mainViewModel
                    }
                }
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "from" extra becomes an empty string, which matches neither
                    // branch, so nothing further happens.
                    when (val from = data?.getStringExtra("from") ?: "") {
                        "outcome_join" -> {
                            mainViewModel.reConnect(from)
                        }
                        "outcome_unjoin" -> {
                            // The source is set first so the connect that disconnect() runs
                            // after its Stopping pause is attributed to "outcome_unjoin".
                            mainViewModel.serverRepository.updateSource(from)
                            mainViewModel.disconnect()
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Super is not called, so the activity is not finished. Instead the home launcher is brought
     * to the front and this activity stays in its task.
     */
    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = Bundle()
        // The "ty" parameter records whether LoadingViewModel reported an ad as shown before
        // arriving here.
        bundle.putString("ty", if (LoadingViewModel.adShown) "ads" else "noads")

        // The flag defaults to true and is written false right after, so "first_home" is sent only
        // on the first launch whose flag is still unset.
        if (KeyValueStore.getValue("logFirstHome", true)) {
            val eventName = "first_home"
            if (eventName == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                AnalyticsLogger.jumpedHome = false
            } else {
                DebugLog.print(eventName, "  ", bundle)
                AnalyticsReporter.firebaseAnalytics.logEvent(eventName, bundle)
            }
            KeyValueStore.putValue("logFirstHome", false)
        }

        // The layout is inflated without a parent, and its root then becomes the content view.
        binding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.activity_main, null, false)
        setContentView(binding.root)
        findViewById<ImageView>(R.id.inOperationImg).visibility = View.INVISIBLE

        // The model receives this activity and, once added as an observer, follows its lifecycle
        // events.
        mainViewModel = MainViewModel(this)
        binding.mainViewModel = mainViewModel
        lifecycle.addObserver(mainViewModel)
        // All three menu rows use the same handler type, told apart only by the index 0, 1 or 2.
        findViewById<LinearLayout>(R.id.rateLayout).setOnClickListener(MainMenuClickHandler(0, this))
        findViewById<LinearLayout>(R.id.termLayout).setOnClickListener(MainMenuClickHandler(1, this))
        findViewById<LinearLayout>(R.id.privacyLayout).setOnClickListener(MainMenuClickHandler(2, this))
        // Nothing here clears the "guide" flag, so the guide view appears and "first_show" is
        // logged on every create while the stored value stays true.
        val guide = KeyValueStore.getValue("guide", true)
        findViewById<LottieAnimationView>(R.id.guideView).visibility = if (guide) View.VISIBLE else View.GONE
        if (guide) {
            val params = Bundle()
            val eventName = "first_show"
            if (eventName == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                AnalyticsLogger.jumpedHome = false
            } else {
                DebugLog.print(eventName, "  ", params)
                AnalyticsReporter.firebaseAnalytics.logEvent(eventName, params)
            }
        }

        // Of the drawer callbacks, only closing does any work: it logs a back-home event with
        // source "setting".
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View?) {
            }

            override fun onDrawerClosed(drawerView: View?) {
                val params = Bundle()
                params.putString("sour", "setting")
                AnalyticsLogger.logBackHome(params)
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
        mainViewModel.resultReady.observe(this, ResultNavObserver(this))
        mainViewModel.statusText.observe(this, StateTextObserver(this))
        // The UI is set to Idle before the service connection is made, so it shows a disconnected
        // state until the service reports otherwise.
        mainViewModel.updateVpnState(BaseService.State.Idle)
        mainViewModel.vpnConnection.connect(mainViewModel.activity, mainViewModel)
        // register changes of state events
        DataStore.registerChangeListener(mainViewModel)

        findViewById<TextView>(R.id.versionText).text = FreeApp.context.packageManager.getPackageInfo(FreeApp.context.packageName, 0).versionName

        // When a pending alert exists, it is given a browser-opening action bound to this activity
        // and then displayed in AlertActivity.
        AlertHolder.coloAlert?.let { alert ->
            alert.action = OpenBrowserAction(alert, this)
            AlertActivity.launch(this, alert)
        }
        // commitAllowingStateLoss avoids an exception if the state was already saved when this
        // runs. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.homeFrameLayout, HomeAdmobNatAdFragment()).commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // Main-screen ads are preloaded on every resume, not just the first one.
        AdUsageManager.preloadMainAds()
        if (firstResume) {
            firstResume = false
            val pageName = "Home"
            if (pageName.isNotEmpty()) {
                // If checkJumpLogHome holds, the pending jump flag is cleared and this one "Home"
                // event is skipped. Because of the return, firstResume has already been set false.
                if (pageName == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                    AnalyticsLogger.jumpedHome = false
                    return
                }
                AnalyticsReporter.firebaseAnalytics.logEvent(pageName, null)
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // This re-arms the once-per-foreground "Home" logging in onResume.
        firstResume = true
    }

    companion object {
        const val INITIAL_ZERO = 0
    }
}
