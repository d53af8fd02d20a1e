package messaging

import java.nio.ByteBuffer

// Sends a binary reply to Dart; null is the empty reply (method not implemented).
fun interface ReplySink {
    fun reply(reply: ByteBuffer?)
}
