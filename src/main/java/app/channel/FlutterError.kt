package app.channel

// An error whose code, message and details make up the error reply.
class FlutterError(val code: String, override val message: String? = null, val details: Any? = null) :
    RuntimeException(message)
