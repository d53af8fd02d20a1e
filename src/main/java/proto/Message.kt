package proto

import com.google.crypto.tink.shaded.protobuf.ByteString

abstract class Message {
    // Serializes the message.
    abstract fun toByteString(): ByteString

    internal abstract fun copy(): Message
}

// Builds a message in instance: copyOnWrite() before each write keeps an already built message unchanged.
open class MessageBuilder(@JvmField var instance: Message) {
    private var built = false

    fun copyOnWrite() {
        if (built) {
            instance = instance.copy()
            built = false
        }
    }

    fun build(): Any {
        built = true
        return instance
    }
}
