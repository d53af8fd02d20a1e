package channels

import platformviews.ReplyResult

// Handles a decoded method call and answers through result.
interface CallHandler {
    fun onMethodCall(call: MethodCallInfo, result: ReplyResult)
}
