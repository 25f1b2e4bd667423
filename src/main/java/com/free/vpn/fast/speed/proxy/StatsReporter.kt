package com.free.vpn.fast.speed.proxy

import android.os.Build
import android.provider.Settings
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import app.ads.data.ApiConfig
import app.logdata.LogData
import app.logdata.LogReporter
import app.net.http.NetClient

/**
 * Passed to LogData.report. It builds a device-info record and posts it once per call.
 */
object StatsReporter : () -> Unit {
    override fun invoke() {
        // The timestamp records when this report runs, not when the fields were collected.
        LogData.utcMillis = System.currentTimeMillis()
        val jsonArray = JSONArray()
        val jsonObject = JSONObject().apply {
            put("package", LogData.appPackage)
            put("version", LogData.appVersion);
            put("model", LogData.deviceModel);
            put("locale", LogData.locale);
            put("build", LogData.buildInfo);
            put("rep1", LogData.tags);
            put("os", LogData.osName);
            put("osVer", LogData.osVersion);
            put("aId", LogData.appId);
            put("gId", LogData.advertisingId);
            put("fb", LogData.limitAdTracking);
            put("utcMs", LogData.utcMillis);
        }
        jsonArray.add(jsonObject)
        jsonArray.toJSONString()
        val payload = JSONObject().apply {
            put("conj", jsonArray.toJSONString())
        }

        val body = LogReporter(payload).buildJson()

        // The query string carries the device ID and model. No response callback is given.
        NetClient.post(ApiConfig.cachedValue, "", ("&satu=" + Settings.System.getString(FreeApp.context.contentResolver,
            Settings.Secure.ANDROID_ID) + "&mo=&hosp=&cupf=" + Build.MODEL), null, body, false, false)

    }
}
