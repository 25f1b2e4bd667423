/*
 * Builds the JSON array for one log event with three elements: a generated id string, an object of
 * device and country fields, then the caller's payload. It creates the shared SessionHolder and
 * DeviceInfo on first use, each under a lock on its companion. It also saves the country to
 * KeyValueStore the first time it finds none stored.
 */
package app.logdata

import app.ads.data.AppConstants
import app.network.getVersionParts
import app.network.KeyValueStore
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import unnamed.SessionHolder
import java.util.Locale

/**
 * The payload is added unchanged as the array's third element.
 */
class LogReporter(val payload: Any) {
    fun buildJson(): String {
        // Locking on the companion keeps two concurrent calls from each creating a SessionHolder.
        synchronized(SessionHolder) {
            if (SessionHolder.instance == null) {
                SessionHolder.instance = SessionHolder()
            }
        }

        // The same guard applies to DeviceInfo, and the block's value is the shared instance.
        val deviceInfo = synchronized(DeviceInfo) {
            if (DeviceInfo.instance == null) {
                DeviceInfo.instance = DeviceInfo()
            }
            DeviceInfo.instance!!
        }

        val time = System.currentTimeMillis()
        val dataArray = JSONArray()

        val versionParts = getVersionParts()
        // The id is versionParts[0] + [1] + [2], then "a", the first char of AppConstants.value
        // (or "u" if it is empty), the current millis, and the second char (or "n"). For example,
        // with value "xy" at time 1000 the id ends in "ax1000y".
        dataArray.add(
            versionParts[0] +
                    versionParts[1] +
                    versionParts[2] +
                    "a" +
                    (if (AppConstants.value.isEmpty()) "u" else AppConstants.value[0].toString()) +
                    time +
                    (if (AppConstants.value.isEmpty()) "n" else AppConstants.value[1].toString())
        )
        val extJson = com.alibaba.fastjson.JSONObject()
        extJson["chap"] = deviceInfo.osRelease
        extJson["new"] = deviceInfo.newUserFlag
        extJson["regul"] = deviceInfo.locale
        extJson["ca"] = deviceInfo.buildId
        // The country comes from the "user_state" key. When that is empty, the default locale's
        // country is stored there, so later calls keep using it even if the locale changes.
        var country = KeyValueStore.getValue("user_state", "")
        if (country.isEmpty()) {
            country = Locale.getDefault().country
            KeyValueStore.putValue("user_state", country)
            country = Locale.getDefault().country
        }
        extJson["fri"] = country

        dataArray.add(extJson)
        dataArray.add(payload)

        return dataArray.toJSONString()
    }
}
