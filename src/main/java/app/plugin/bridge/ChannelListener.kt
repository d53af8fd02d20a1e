package app.plugin.bridge

// Receives Dart's reply to a native-to-Dart call.
interface ChannelListener {
    fun onChannelMessage(reply: Any?)
}
