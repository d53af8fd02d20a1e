/*
 * Reads and writes the tagged binary form of calls and replies, where each value is a type byte
 * followed by its body. write and read recurse through lists and maps. envelope puts 0 or 1 in
 * front of a reply's values, and sizes take a 1-, 3- or 5-byte form. Multi-byte numbers are read
 * in the buffer's byte order, which decodeCall sets to little-endian before reading.
 */
package channels

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

// The standard binary encoding, little-endian: a type byte, then the value. A call is the method name and
// the arguments; a reply is 0 and the result, or 1, code, message and details.
class StandardCallCodec private constructor() : CallCodec {
    companion object {
        @JvmField
        val INSTANCE = StandardCallCodec()
    }

    override fun decodeCall(buffer: ByteBuffer): MethodCallInfo {
        // The order has to be set before read runs, because buffer.int, long, short and double all
        // follow it.
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        return MethodCallInfo(read(buffer) as String, read(buffer))
    }

    override fun encodeSuccess(result: Any?) = envelope(0, result)

    override fun encodeError(code: String, message: String?, details: Any?) = envelope(1, code, message, details)

    /**
     * For example, encodeSuccess(true) gives the bytes 0, 1, and encodeError("e", null, null)
     * gives 1, 7, 1, 'e', 0, 0.
     */
    private fun envelope(tag: Int, vararg values: Any?): ByteBuffer {
        val out = ByteArrayOutputStream()
        out.write(tag)
        values.forEach { write(out, it) }
        return ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
    }

    fun write(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            true -> out.write(1)
            false -> out.write(2)
            is Int -> { out.write(3); little(out, value.toLong(), 4) }
            is Long -> { out.write(4); little(out, value, 8) }
            is Double, is Float -> {
                // Alignment counts from the start of the whole output, including the envelope tag,
                // while read counts from buffer.position(), so the two line up when the buffer
                // begins at the first written byte.
                out.write(6)
                // Doubles are aligned to 8 bytes.
                while (out.size() % 8 != 0) out.write(0)
                // A Float is widened to Double, so it reads back as a Double.
                little(out, (value as Number).toDouble().toRawBits(), 8)
            }
            is String -> bytes(out, 7, value.toByteArray())
            is ByteArray -> bytes(out, 8, value)
            is List<*> -> { out.write(12); size(out, value.size); value.forEach { write(out, it) } }
            is Map<*, *> -> {
                out.write(13)
                size(out, value.size)
                value.forEach { (k, v) -> write(out, k); write(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    /**
     * Any tag outside 0–4, 6–8, 12 and 13 throws IllegalArgumentException.
     */
    fun read(buffer: ByteBuffer): Any? = when (buffer.get().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        3 -> buffer.int
        4 -> buffer.long
        6 -> {
            // Skips the zero padding that write inserted before the double.
            while (buffer.position() % 8 != 0) buffer.get()
            buffer.double
        }
        7 -> String(bytes(buffer))
        8 -> bytes(buffer)
        12 -> List(size(buffer)) { read(buffer) }
        // Arguments are evaluated left to right, so each key is read before its value, matching
        // write.
        13 -> HashMap<Any?, Any?>().apply { repeat(size(buffer)) { put(read(buffer), read(buffer)) } }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    private fun little(out: ByteArrayOutputStream, value: Long, count: Int) {
        // Writes the lowest byte first; for example, 0x0102 with count 2 gives 02, 01, since write
        // keeps only the low 8 bits.
        for (i in 0 until count) out.write((value shr 8 * i).toInt())
    }

    private fun bytes(out: ByteArrayOutputStream, type: Int, bytes: ByteArray) {
        out.write(type)
        size(out, bytes.size)
        out.write(bytes)
    }

    // Sizes below 254 take one byte; 254 is followed by 2 bytes, 255 by 4.
    private fun size(out: ByteArrayOutputStream, size: Int) = when {
        // For example, 300 is written as 254, 0x2C, 0x01.
        size < 254 -> out.write(size)
        size <= 0xffff -> { out.write(254); little(out, size.toLong(), 2) }
        else -> { out.write(255); little(out, size.toLong(), 4) }
    }

    /**
     * The byte is masked so that 254 and 255 are seen as unsigned and not as negative.
     */
    private fun size(buffer: ByteBuffer) = when (val size = buffer.get().toInt() and 0xff) {
        // The mask undoes the sign of a short, so sizes up to 65535 come back positive.
        254 -> buffer.short.toInt() and 0xffff
        255 -> buffer.int
        else -> size
    }

    private fun bytes(buffer: ByteBuffer) = ByteArray(size(buffer)).also { buffer.get(it) }
}
