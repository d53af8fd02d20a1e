package channels

import java.nio.ByteBuffer

// Decodes method calls and encodes the reply envelopes.
interface CallCodec {
    fun decodeCall(buffer: ByteBuffer): MethodCallInfo

    fun encodeSuccess(result: Any?): ByteBuffer

    fun encodeError(code: String, message: String?, details: Any?): ByteBuffer

    // The reply for a handler that threw.
    fun encodeError(message: String?, details: String?): ByteBuffer = encodeError("error", message, details)
}
