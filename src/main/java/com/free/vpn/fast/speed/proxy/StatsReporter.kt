/*
 * Builds one stats payload from the fields gathered in LogData and posts it to
 * ApiConfig.reportHost. As a () -> Unit object it can be handed to LogData.report, which FreeApp
 * does. Each invoke stamps the current time, places the fields in one JSON object inside an array,
 * and stores the array's JSON text under "conj". LogReporter builds the request body from that
 * wrapper, and the request carries the Android ID and device model in its query string.
 */
package com.free.vpn.fast.speed.proxy

import android.os.Build
import android.provider.Settings
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import app.ads.data.ApiConfig
import app.logdata.LogData
import app.logdata.LogReporter
import app.net.http.NetClient

object StatsReporter : () -> Unit {
    override fun invoke() {
        val logData = LogData
        logData.utcMillis = System.currentTimeMillis()
        val jsonArray = JSONArray()
        val jsonObject = JSONObject().apply {
            put("package", logData.appPackage)
            put("version", logData.appVersion);
            put("model", logData.deviceModel);
            put("locale", logData.locale);
            put("build", logData.buildInfo);
            put("rep1", logData.tags);
            put("os", logData.osName);
            put("osVer", logData.osVersion);
            put("aId", logData.appId);
            put("gId", logData.advertisingId);
            put("fb", logData.limitAdTracking);
            put("utcMs", logData.utcMillis);
        }
        jsonArray.add(jsonObject)
        jsonArray.toJSONString()
        val pixel = JSONObject().apply {
            put("conj", jsonArray.toJSONString())
        }

        val body = LogReporter(pixel).buildJson()

        NetClient.post(ApiConfig.reportHost, "", ("&satu=" + Settings.System.getString(FreeApp.context.contentResolver,
            Settings.Secure.ANDROID_ID) + "&mo=&hosp=&cupf=" + Build.MODEL), null, body, false, false)

    }
}
