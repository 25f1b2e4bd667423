/*
 * Handles the ad-config response: the first element of its "qn" array goes as JSON text to
 * AdManager.parseConfig, then a success event carrying the request URL is logged. A missing or
 * empty array returns with no event, and a parse exception logs a failure instead.
 */
package ads.preload

import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.ads.data.ApiConfig
import app.net.http.QueryBuilder
import app.net.http.ApiResponseListener
import com.alibaba.fastjson.JSON

class AdConfigCallback : ApiResponseListener() {
    override fun onSuccess(info: String) {
        try {
            val topArray = JSON.parseObject(info).getJSONArray("qn") ?: return
            if (topArray.isEmpty()) return
            AdManager.parseConfig(JSON.toJSONString(topArray[0]))
            val bundle = Bundle()
            bundle.putString("admin", ApiConfig.urlV2Zero + QueryBuilder.buildQuery("1o"))
            AnalyticsLogger.logGetAdminSuccess(bundle)
        } catch (ex: Exception) {
            // An answer that does not parse is a failed fetch.
            onError(-1, -1, ex.toString(), info)
        }
    }

    /**
     * The arguments are not used; only the URL goes into the event.
     */
    override fun onError(code: Int, subCode: Int, message: String, data: String) {
        val bundle = Bundle()
        bundle.putString("admin", ApiConfig.urlV2Zero + QueryBuilder.buildQuery("1o"))
        AnalyticsLogger.logGetAdminFailed(bundle)
    }
}
