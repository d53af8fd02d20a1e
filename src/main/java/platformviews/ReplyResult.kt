package platformviews

import app.plugin.core.PluginHelper
import channels.CallChannel
import messaging.ReplySink

// Answers one method call: the envelope is encoded with the codec of the owner's channel (owner.secondary).
class ReplyResult(kind: Int, private val owner: Any, private val sink: ReplySink) {
    private val codec get() = ((owner as PluginHelper).secondary as CallChannel).codec

    fun success(result: Any?) = sink.reply(codec.encodeSuccess(result))

    fun error(code: String, message: String?, details: Any?) = sink.reply(codec.encodeError(code, message, details))

    // The empty reply tells Dart that the method is not implemented.
    fun notImplemented() = sink.reply(null)
}
