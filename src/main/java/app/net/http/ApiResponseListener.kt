package app.net.http

/**
 * Receives the backend's answer: onSuccess with the answer text, or onError with the HTTP status or
 * the error code the backend answered (code and subCode carry the same value).
 */
abstract class ApiResponseListener {
    abstract fun onSuccess(info: String)

    abstract fun onError(code: Int, subCode: Int, message: String, data: String)
}
