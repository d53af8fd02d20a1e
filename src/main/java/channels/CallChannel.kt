package channels

import app.plugin.core.PluginHelper
import engine.DartMessenger

// A named method channel.
class CallChannel(private val messenger: DartMessenger, @JvmField val name: String, @JvmField val codec: CallCodec) {
    // Join 2: the PluginHelper that decodes the calls holds this channel in secondary, the handler in primary.
    fun setHandler(handler: CallHandler) = messenger.setMessageHandler(name, PluginHelper(1, this, handler))
}
