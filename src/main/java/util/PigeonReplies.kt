package util

import app.webview.ProxyApiError

// Delivers an error to a pending callback; apiName only names the caller.
object PigeonReplies {
    fun sendError(error: ProxyApiError, apiName: String, callback: (Result<Unit>) -> Unit) =
        callback(Result.failure(error))

    fun sendChannelError(code: String, message: String, details: String, apiName: String, callback: (Result<Unit>) -> Unit) =
        sendError(ProxyApiError(code, message, details), apiName, callback)
}
