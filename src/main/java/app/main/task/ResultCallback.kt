/*
 * Bridges an ApiResponseListener to a suspended coroutine. Both outcomes log an analytics event
 * tagged with the admin URL and then resume the continuation with an ApiResponse, so errors arrive
 * as a normal result carrying their codes rather than as an exception.
 */
package app.main.task

import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.ads.data.ApiConfig
import app.net.http.ApiResponse
import app.net.http.ApiResponseListener
import kotlinx.coroutines.CancellableContinuation

class ResultCallback(private val continuation: CancellableContinuation<ApiResponse>) : ApiResponseListener() {
    override fun onError(code: Int, subCode: Int, message: String, data: String) {
        val bundle = Bundle()
        bundle.putString("admin", ApiConfig.urlV2)
        AnalyticsLogger.logGetAdminFailed(bundle)
        continuation.resumeWith(Result.success(ApiResponse(code, subCode, message, data)))
    }

    override fun onSuccess(info: String) {
        val bundle = Bundle()
        bundle.putString("admin", ApiConfig.urlV2)
        AnalyticsLogger.logGetAdminSuccess(bundle)
        // Success is reported with 200 for both codes and an empty message.
        continuation.resumeWith(Result.success(ApiResponse(200, 200, "", info)))
    }
}
