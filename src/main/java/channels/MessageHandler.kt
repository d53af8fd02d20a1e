package channels

import java.nio.ByteBuffer
import messaging.ReplySink

// Handles one binary message of a channel.
interface MessageHandler {
    fun onMessage(buffer: ByteBuffer, reply: ReplySink)
}
