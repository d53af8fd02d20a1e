package proto

import com.google.crypto.tink.shaded.protobuf.ByteString

abstract class Message {
    // Serializes the message.
    abstract fun f(): ByteString

    internal abstract fun copy(): Message
}

// Builds a message in j: e() before each write keeps an already built message unchanged.
open class MessageBuilder(@JvmField var j: Message) {
    private var built = false

    fun e() {
        if (built) {
            j = j.copy()
            built = false
        }
    }

    fun b(): Any {
        built = true
        return j
    }
}
