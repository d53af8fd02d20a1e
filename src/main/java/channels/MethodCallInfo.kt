package channels

// A decoded method call.
class MethodCallInfo(val method: String, val arguments: Any?)
