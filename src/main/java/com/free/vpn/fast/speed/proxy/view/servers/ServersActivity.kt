/*
 * Lets the user pick a server from a list kept in the companion object, which outlives each
 * activity instance and is rebuilt from server JSON by setServerData and parseServerList. onCreate
 * reads the current choice from the intent, marks it in the list through refreshChoice and binds
 * the list to the adapter; it fetches the list over the network only when no JSON has been cached
 * yet. An unlock flow runs a progress animation, then may show an interstitial ad before swapping
 * the unlocking layout for the unlocked one. Leaving goes through handleBack, which may show a
 * back ad first and then returns the chosen server through finishWithResult.
 */
package com.free.vpn.fast.speed.proxy.view.servers

import unnamed.ServersClickHandler
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.free.vpn.fast.speed.proxy.FreeApp
import com.free.vpn.fast.speed.proxy.R
import com.free.vpn.fast.speed.proxy.alert.LoadingDialogFragment
import com.free.vpn.fast.speed.proxy.databinding.ActivityServerBinding
import com.free.vpn.fast.speed.proxy.view.BaseActivity
import ads.preload.AdManager
import ads.preload.AdUsageManager
import ad.state.InterstitialAdController
import ad.callback.AdCallbackAdapter
import app.ads.data.ApiConfig
import app.servers.unlock.info.ServerInfo
import app.servers.unlock.ServerClickListener
import app.servers.unlock.ServerListAdapter
import app.servers.unlock.info.ServerInfoUtils
import app.analytics.AnalyticsReporter
import app.analytics.AnalyticsLogger
import app.net.http.NetClient
import app.net.http.ApiResponseListener
import kotlinx.coroutines.Job
import util.AD

class ServersActivity : BaseActivity() {
    lateinit var databinding: ActivityServerBinding
    lateinit var adapter: ServerListAdapter
    /**
     * The selected server. It is returned to the caller in finishWithResult and decides which list
     * entry is marked in refreshChoice.
     */
    var choiceServer: ServerInfo? = null
    val REQUEST_CODE: Int = 0x300
    /**
     * Picks RESULT_OK over RESULT_CANCELED when finishing. The chosen server is sent back either
     * way.
     */
    var resultOk = false
    /**
     * Runs when a result for REQUEST_CODE comes back, whatever its resultCode.
     */
    var pendingCallback: (() -> Unit)? = null
    /**
     * While true, the system back button does nothing, so neither the back ad nor the finish can
     * be triggered.
     */
    var backBlocked = false

    var loadJob: Job? = null

    /**
     * Cancelled through AD.cancelJob once the unlock animation ends.
     */
    var unlockJob: Job? = null

    /**
     * Kept so that a new animation run can cancel the one before it.
     */
    var unlockAnimator: ValueAnimator? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            pendingCallback?.let { it() }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (backBlocked) {
            return
        }
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        databinding = DataBindingUtil.inflate(
            LayoutInflater.from(this),
            R.layout.activity_server,
            null,
            false
        )
        setContentView(databinding.root)
        // The intent must carry a ServerInfo under "choiceServer". A missing extra makes this
        // cast throw.
        choiceServer = intent.extras?.getSerializable("choiceServer") as ServerInfo
        // Must run before the adapter is built, because on an empty list it adds the entry the
        // adapter first shows.
        refreshChoice()
        adapter = ServerListAdapter(this, servers)
        databinding.server = adapter
        databinding.activity = this
        requestUnlock()

        databinding.serverList.onItemClickListener = ServerClickListener(this)

        // lastServerJson is set on success and on error (to "{}"), so after any completed request
        // later instances reuse the stored list instead of fetching again.
        if (lastServerJson.isEmpty()) {
            loadServers()
        }
        findViewById<Button>(R.id.okBtn).setOnClickListener(ServersClickHandler(0, this))
        findViewById<ImageView>(R.id.refreshImg).setOnClickListener(ServersClickHandler(1, this))
        AdManager.loadAd(AdManager.AdPosition.Back, null)
        // The first page log after a jump from home is skipped once
        if ("state_list" == "Home") {
            if (AnalyticsLogger.checkJumpLogHome()) {
                AnalyticsLogger.jumpedHome = false
                return
            }
        }
        AnalyticsReporter.firebaseAnalytics.logEvent("state_list", null)
    }

    fun handleBack() {
        AnalyticsLogger.logBackHome(Bundle().apply { putString("sour", "state_list") })
        // Without a cached back ad the activity finishes at once. Otherwise the finish waits for
        // the ad's onClosed callback.
        val controller = AdUsageManager.getCachedAd(AdManager.AdPosition.Back)
        if (controller == null) {
            finishWithResult()
        } else {
            (controller as InterstitialAdController).source ="backHome"
            controller.show(object : AdCallbackAdapter() {
                override fun onShown() {
                    AdUsageManager.recordAdShow(AdManager.AdPosition.Back)
                }

                override fun onClosed() {
                    finishWithResult()
                }

                override fun onClick() {
                    AdUsageManager.recordAdClick(AdManager.AdPosition.Back)
                }
            }, this, -1)
        }
    }

    fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("choiceServer", choiceServer)
        if (resultOk) {
            setResult(RESULT_OK, intent)
        } else {
            setResult(RESULT_CANCELED, intent)
        }
        finish()
    }

    /**
     * A choice counts as present when any server shares its code. Then every entry's isChoice is
     * reset by isSame. If no entry shares its code, the first entry becomes both marked and
     * chosen. For example, a choice with code "DE" and a list of only "US" entries falls back to
     * servers[0].
     */
    fun refreshChoice() {
        if (servers.isEmpty()) {
            servers.add(ServerInfo())
        }
        choiceServer?.let {
            servers.forEach { server ->
                if (server.code == it.code) {
                    servers.forEach { s -> s.isChoice = choiceServer?.isSame(s)?:false }
                    return
                }
            }
        }
        servers[0].isChoice = true
        choiceServer = servers[0]
    }

    fun startUnlockAnimation() {
        // Stops any previous run before a new one starts, without its end callback. The new run
        // animates from the current progress, not from zero.
        unlockAnimator?.removeAllListeners()
        unlockAnimator?.cancel()
        val progressBar = findViewById<ProgressBar>(R.id.unlockingPro)
        // Runs from the bar's current progress up to 10000 in 500 ms. onUnlockFinished fires only
        // when it ends normally, since a cancelled run has its listeners removed first.
        val valueAnimator = ValueAnimator.ofInt(progressBar.progress, 10000)
        valueAnimator.duration = 500
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                findViewById<ProgressBar>(R.id.unlockingPro).progress = animator.animatedValue as Int
            }
        })
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                onUnlockFinished()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

        })
        valueAnimator.start()
        unlockAnimator = valueAnimator
    }

    fun loadServers() {
        val connectivityManager =
            FreeApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is false. The user then only gets a toast, and no request or
        // loading dialog follows.
        val isAvailable = connectivityManager.activeNetworkInfo?.isAvailable() ?: false
        if (!isAvailable) {
            Toast.makeText(FreeApp.context, "Poor Internet", Toast.LENGTH_LONG).show()
        }
        if (isAvailable) {
            // Reuses one dialog instance across loads rather than creating a new one on each call.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogFragment()
            }
            loadingDialog?.show(this.supportFragmentManager, "LoadingDialogFragment")
            NetClient.get(ApiConfig.urlV2ZeroOne, "", callback = object: ApiResponseListener() {
                override fun onSuccess(info: String) {
                    dismissLoadingDialog()
                    setServerData(info)
                    refreshList()
                }

                override fun onError(errorType: Int, errorCode: Int, message: String, data: String) {
                    dismissLoadingDialog()
                    // An error stores "{}", which leaves the list with only the level-0 entry that
                    // setServerData always adds first.
                    setServerData("{}")
                    refreshList()
                    if (errorCode == 11122) {
                        Toast.makeText(this@ServersActivity, "No Server", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    fun requestUnlock() {
        AdManager.loadAd(AdManager.AdPosition.UnLock, null)
    }

    fun onUnlockFinished() {
        unlockJob?.let { AD.cancelJob(it) }
        // If the activity is not in the foreground, no ad is shown and the unlocked layout appears
        // at once.
        if (lifecycle.currentState != Lifecycle.State.RESUMED) {
            showUnlockedLayout()
            return
        }
        // A load for the UnLock slot is requested before the cached ad is looked up.
        requestUnlock()
        val controller = AdUsageManager.getCachedAd(AdManager.AdPosition.UnLock)
        if (controller == null) {
            showUnlockedLayout()
        } else if (controller is InterstitialAdController){
            controller.source ="unlockState"
            controller.show(unlockListener, this, -1)
        }else{
            showUnlockedLayout()
        }
    }

    fun showUnlockedLayout() {
        findViewById<View>(R.id.unLockingLayout).visibility = View.GONE
        findViewById<View>(R.id.unLockedLayout).visibility = View.VISIBLE
    }

    /**
     * Kept as a field so each unlock ad reports its show and click and reveals the unlocked layout
     * only after the ad is closed.
     */
    var unlockListener: AdCallbackAdapter = object : AdCallbackAdapter() {
        override fun onShown() {
            AdUsageManager.recordAdShow(AdManager.AdPosition.UnLock)
        }

        override fun onClosed() {
            showUnlockedLayout()
        }

        override fun onClick() {
            AdUsageManager.recordAdClick(AdManager.AdPosition.UnLock)
        }
    }

    /**
     * The adapter wraps the same shared servers list, so after the list changes it must be
     * re-marked and then notified.
     */
    fun refreshList() {
        refreshChoice()
        adapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Shared by every instance and filled in place, never replaced, so the adapter's reference
         * stays valid.
         */
        var servers:ArrayList<ServerInfo> = ArrayList()

        /**
         * Uses the same "choiceServer" key that onCreate reads and finishWithResult writes.
         */
        fun newIntent(context: Context, choiceServer: ServerInfo): Intent {
            val intent = Intent(context, ServersActivity::class.java)
            intent.putExtra("choiceServer", choiceServer)
            return intent
        }

        var lastServerJson: String = ""

        fun setServerData(serverJson: String) {
            // Stored before parsing, so even unparsable JSON counts as loaded for the
            // lastServerJson check in onCreate.
            lastServerJson = serverJson
            servers.clear()
            // The level-0 entry always comes first, followed by the "c" entries and then the "cc"
            // entries. If parsing throws, the list keeps only what was added before the failure.
            servers.add(ServerInfo(level = 0))
            try {
                val t: JSONObject = JSON.parseObject(lastServerJson)
                if (t.containsKey("c")) {
                    parseServerList(t.getJSONArray("c"))?.let { servers.addAll(it) }
                }
                if (t.containsKey("cc")) {
                    parseServerList(t.getJSONArray("cc"))?.let { servers.addAll(it) }
                }
                AD.prepareServers(servers)
                ServerInfoUtils.unlockServers(servers)
            } catch (e: Exception) {
                e.message
            }
        }

        /**
         * Returns null for a null or empty array, which the caller skips. Otherwise it returns a
         * list that may be empty.
         */
        fun parseServerList(array: JSONArray?): ArrayList<ServerInfo>? {
            if(array==null||array.isEmpty()){
                return null
            }
            val list: ArrayList<ServerInfo> = ArrayList<ServerInfo>()
            val iterator: Iterator<*> = array.iterator()
            while (iterator.hasNext()) {
                // No default code, or an entry without one would be kept as a second default entry.
                val serverInfo = ServerInfo(code = "")
                try {
                    val countryJson: JSONObject =
                        JSON.parseObject((JSON.toJSONString(iterator.next() as Any)))
                    // "c" holds "code&&cityCode&&cityName"
                    val str: String = countryJson.getString("c")
                    val strArr: List<String> = str.split("&&")
                    val str2: String = countryJson.getString("i")
                    serverInfo.name=str2
                    serverInfo.code=strArr[0]
                    // Zero-pads the city number to three digits, so "7" becomes "007". A
                    // non-numeric value throws, and the entry is handled by the finally block
                    // below.
                    serverInfo.cityCode= String.format("%03d", strArr[1].toInt())
                    serverInfo.cityName=strArr[2]
                    // US, GB and CA get levels 1 to 3 and every other code gets 4. For example,
                    // "US&&7&&Dallas" gives code US, cityCode "007", cityName "Dallas" and level
                    // 1.
                    var level = 4;
                    when(serverInfo.code){
                        "US"->{
                            level = 1
                        }
                        "GB"->{
                            level = 2
                        }
                        "CA"->{
                            level=3
                        }
                    }
                    serverInfo.level=level
                    serverInfo.isLocked=true

                } catch (e: Exception) {
                } finally {
                    // Any entry whose code was set is added, even if parsing failed on a later
                    // field.
                    if (!serverInfo.code.isNullOrEmpty())
                        list.add(serverInfo)
                }
            }
            return list
        }
    }
}
