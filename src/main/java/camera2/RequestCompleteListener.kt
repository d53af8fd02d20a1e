package camera2

import futures.FutureCompleter

// Request-complete listener; its completer completes when the request does.
class RequestCompleteListener {
    var completer: FutureCompleter? = null
}
