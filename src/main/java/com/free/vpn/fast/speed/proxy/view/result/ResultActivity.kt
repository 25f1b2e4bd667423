/*
 * Shows the result screen after a VPN connect or disconnect, choosing its state from the
 * "isConnect" intent extra read in onCreate. onCreate adds an ad fragment only on first creation,
 * fills the state views from MainViewModel.bestServer or a stored country, and wires the button to
 * ResultClickHandler. It then logs a page event, and on the disconnected path it also shows a
 * cached interstitial. A back press logs a close event at most once, and onActivityResult passes
 * the server list's reply on to this activity's caller and finishes. The isConnected field, set in
 * onCreate, drives every one of these branches.
 */
package com.free.vpn.fast.speed.proxy.view.result

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.databinding.DataBindingUtil
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.ads.ui.ResultAdmobAdFragment
import com.free.vpn.fast.speed.proxy.databinding.ActivityResultBinding
import com.free.vpn.fast.speed.proxy.main.MainViewModel
import com.free.vpn.fast.speed.proxy.view.BaseActivity
import app.util.log.DebugLog
import app.analytics.AnalyticsReporter
import app.analytics.AnalyticsLogger
import ads.preload.AdManager
import ads.preload.AdUsageManager
import ad.state.InterstitialAdController
import app.network.KeyValueStore
import app.ui.base.NoOpAdCallback
import unnamed.ResultClickHandler
import java.util.Locale

class ResultActivity : BaseActivity() {
    /**
     * onActivityResult treats this request code as the server list's reply.
     */
    val REQUEST_CODE_SERVER_LIST = 200

    lateinit var binding: ActivityResultBinding
    /**
     * Set from the launching intent in onCreate. It selects the connected or disconnected layout,
     * the click-handler argument and the result value logged on close.
     */
    var isConnected = false
    /**
     * Keeps the close event to at most one log. Later back presses only run the default back
     * handling.
     */
    var isBackPressHandled = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards the server list's result to this activity's caller, tagged with "from", then
        // closes. A null data intent is passed on without the tag.
        if (requestCode == REQUEST_CODE_SERVER_LIST) {
            data?.putExtra("from", "outcome_join")
            setResult(resultCode, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (!isBackPressHandled) {
            isBackPressHandled = true
            // For example, a connected screen logs outcomePage_close with result=join.
            val bundle = Bundle().apply {
                putString("result", if (isConnected) "join" else "unjoin")
            }
            val event = "outcomePage_close"
            if (event.isNotEmpty()) {
                // A pending home-jump log consumes the "Home" event once instead of reporting it
                if (event == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                    AnalyticsLogger.jumpedHome = false
                    super.onBackPressed()
                    return
                }
                DebugLog.print(event, "  ", bundle)
                AnalyticsReporter.firebaseAnalytics.logEvent(event, bundle)
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding exposes this activity to the layout as resultPage, so layout expressions can
        // reach its members.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_result)
        binding.resultPage = this

        // Defaults to false, so a missing extra shows the disconnected state.
        isConnected = intent.getBooleanExtra("isConnect", false)

        // Allowing state loss keeps the ad fragment add from throwing if state was already saved.
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.resultAdFrameLayout, ResultAdmobAdFragment(isConnected))
            .commitAllowingStateLoss()
        if (isConnected) {
            findViewById<ImageView>(R.id.vpnStateImg).setImageResource(R.mipmap.connect_success)
            findViewById<TextView>(R.id.connectStateText).text =
                resources.getString(R.string.result_page_connect)
            findViewById<TextView>(R.id.toServerText).text =
                resources.getString(R.string.result_page_to_service)

            findViewById<TextView>(R.id.ipInfoText).visibility = View.VISIBLE
            // Without a best server, the IP, country and city texts keep their layout defaults,
            // while the IP view stays visible.
            MainViewModel.bestServer?.let {
                findViewById<TextView>(R.id.ipInfoText).text = "Private IP:${it.ip}"
                findViewById<TextView>(R.id.countryText).text = it.country
                findViewById<TextView>(R.id.cityText).text = it.city
            }

            // Exactly one of the two groups is visible, matching the connection state.
            findViewById<Group>(R.id.infoConnectGroup).visibility = View.VISIBLE
            findViewById<Group>(R.id.disconnectGroup).visibility = View.GONE

            // The handler gets 0 here and 1 on the disconnected path.
            findViewById<TextView>(R.id.toServerText).setOnClickListener(
                ResultClickHandler(
                    0,
                    this,
                )
            )

        } else {
            findViewById<ImageView>(R.id.vpnStateImg).setImageResource(R.mipmap.disconnect_success)
            findViewById<TextView>(R.id.connectStateText).text =
                resources.getString(R.string.result_page_disconnect)
            findViewById<TextView>(R.id.toServerText).text =
                resources.getString(R.string.result_page_to_connect)

            findViewById<Group>(R.id.infoConnectGroup).visibility = View.GONE
            findViewById<Group>(R.id.disconnectGroup).visibility = View.VISIBLE

            findViewById<TextView>(R.id.ipInfoText).visibility = View.GONE

            // Fall back to the device locale's country and remember it when none is stored
            var myCountry = KeyValueStore.getValue<String>("myCountry", "")
            if (myCountry.isEmpty()) {
                val countryCode = Locale.getDefault().country
                if (KeyValueStore.getValue<String>("myCountry", "").isEmpty()) {
                    KeyValueStore.putValue("myCountry", countryCode)
                }
                myCountry = Locale.getDefault().country
            }
            // A stored myCountryBypassIp value overrides the locale-derived country. With nothing
            // stored and a US locale, the text shows US.
            findViewById<TextView>(R.id.countryText).text =
                KeyValueStore.getValue<String>("myCountryBypassIp", myCountry)

            findViewById<TextView>(R.id.toServerText).setOnClickListener(
                ResultClickHandler(
                    1,
                    this,
                )
            )
            // Only an interstitial cached for the Connecting position is shown, and it is tagged
            // unjoin. Any other cached ad type is left alone.
            val mAdInterface =
                AdUsageManager.getCachedAd(AdManager.AdPosition.Connecting)
            if (mAdInterface != null && mAdInterface is InterstitialAdController) {
                mAdInterface.source = "unjoin"
                mAdInterface.show(NoOpAdCallback(), this, -1)
            }
        }

        // Logs outcomePage_join or outcomePage_unjoin with no parameters. This happens on every
        // onCreate, including after recreation.
        val event = if (isConnected) "outcomePage_join" else "outcomePage_unjoin"
        if (event == "Home" && AnalyticsLogger.checkJumpLogHome()) {
            AnalyticsLogger.jumpedHome = false
            return
        }
        AnalyticsReporter.firebaseAnalytics.logEvent(event, null)
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
