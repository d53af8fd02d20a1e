// Stand-in for the Flutter engine's messenger: one binary handler per channel name; send delivers a
// message from the Dart side and passes the reply on (null when no handler is set).
package engine

import channels.MessageHandler
import java.nio.ByteBuffer
import messaging.ReplySink

class DartMessenger {
    private val handlers = HashMap<String, MessageHandler>()

    fun setMessageHandler(channel: String, handler: MessageHandler) {
        handlers[channel] = handler
    }

    fun send(channel: String, message: ByteBuffer, reply: ReplySink) =
        handlers[channel]?.onMessage(message, reply) ?: reply.reply(null)
}
