package app.logdata

import android.os.Build
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField
import app.network.ApiClient
import java.util.Locale

class LogData {

    /**
     * All fields live on the companion and are shared across instances. JSONField sets the key
     * each field carries when serialized.
     */
    companion object {
        val instance = LogData()

        @JSONField(name = "rep1")
        val tags = arrayListOf(
            mapOf("name" to "create")
        )

        @JSONField(name = "aId")
        var appId = ""

        // Advertising ID
        @JSONField(name = "gId")
        var advertisingId = ""

        /**
         * Model, OS version and build are fixed when the class loads; the vars start empty or at
         * defaults until assigned.
         */
        @JSONField(name = "model")
        val deviceModel = Build.MODEL

        @JSONField(name = "version")
        var appVersion = ""

        @JSONField(name = "os")
        var osName = "android"

        @JSONField(name = "osVer")
        val osVersion = Build.VERSION.RELEASE

        @JSONField(name = "fb")
        var limitAdTracking = ""

        @JSONField(name = "build")
        val buildInfo = "Build/${Build.ID}"

        @JSONField(name = "utcMs")
        var utcMillis: Long = 0

        @JSONField(name = "locale")
        var locale = Locale.getDefault()

        @JSONField(name = "package")
        var appPackage = ""

        /**
         * Fetches the advertising id, then runs the callback (the device report). Blocks, so
         * call it off the main thread.
         */
        fun report(callback: () -> Unit) = initLogData(callback)

        /**
         * Sends one session or failure record, wrapped by buildPayload, through ApiClient.
         */
        fun report(record: JSONObject) = ApiClient.sendRequest(instance.buildPayload(record))

    }


    /**
     * Makes a one-element array holding a request object from the companion fields, with record
     * nested under "level4".
     */
    fun buildPayload(record: JSONObject): String {
        val dataArray = JSONArray()

        val request = com.alibaba.fastjson.JSONObject()
        request["package"] = LogData.Companion.appPackage
        request["version"] = LogData.Companion.appVersion
        request["os"] = LogData.Companion.osName
        request["aId"] = LogData.Companion.appId
        request["level1"] = "online"
        request["tier"] = 0
        request["level4"] = record

        dataArray.add(request)

        return dataArray.toJSONString()


    }
}
