/*
 * Wraps another listener and passes errors on unchanged. On success it reads the country code and
 * name from the third element of a JSON array reply, stores them in AppConstants and
 * KeyValueStore, and logs the code. It then forwards the raw reply whether or not parsing worked.
 */
package app.network

import app.ads.data.AppConstants
import app.analytics.AnalyticsLogger
import app.net.http.ApiResponseListener
import com.alibaba.fastjson.JSON

class CountryCallback(val delegate: ApiResponseListener?) : ApiResponseListener() {
    override fun onError(code: Int, subCode: Int, message: String, data: String) {
        delegate?.onError(code, subCode, message, data)
    }

    override fun onSuccess(info: String) {
        try {
            val jsonArray = JSON.parseArray(info)
            // Index 2 is the third element, so a shorter array throws and skips all the storing
            // below.
            val bodyInfo = jsonArray.getJSONObject(2)
            AppConstants.countryCode = bodyInfo.getString("land_c")
            val userNation = KeyValueStore.getValue("userNation", "none")
            // userNation is written only while it still holds the "none" default, so the first
            // country code seen is kept.
            if (userNation == "none") {
                KeyValueStore.putValue("userNation", AppConstants.countryCode)
            }
            AppConstants.countryName = bodyInfo.getString("land_n")
            KeyValueStore.putValue("myCountryBypassIp", AppConstants.countryName)

            AnalyticsLogger.logIpStateEvent(AppConstants.countryCode)
        } catch (e: Exception) {
            // a response that can't be parsed is still passed on in finally
        } finally {
            delegate?.onSuccess(info)
        }
    }
}
