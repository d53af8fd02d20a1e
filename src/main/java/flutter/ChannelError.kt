package flutter

// An error Dart answered with, or channel-error when Dart could not be reached.
class ChannelError(val code: String, override val message: String, val details: String?) : Exception(message)
