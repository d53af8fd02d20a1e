/*
 * Minimal protobuf encoder and decoder. write numbers fields by argument position and emits a
 * varint (wire type 0) for each Int and length-delimited bytes (wire type 2) for strings,
 * ByteStrings, messages and byte arrays. read keeps the last value seen for each field number. The
 * bytes and int extensions give proto3 defaults for absent fields and throw when a field has the
 * other wire type.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.crypto.tink.shaded.protobuf.ByteString
import java.io.ByteArrayOutputStream

// Protobuf wire format for the field kinds the key protos use: varints and length-delimited bytes.
internal object Wire {
    // Field n is fields[n - 1]; default values (0, "", empty, null) are not written, as in proto3.
    fun write(vararg fields: Any?): ByteString {
        val out = ByteArrayOutputStream()
        fun varint(v: Long) {
            var x = v
            // Each byte carries 7 bits, low group first, with the high bit marking that more bytes
            // follow; for example, 300 becomes 0xAC 0x02.
            while (x and 0x7FL.inv() != 0L) {
                out.write((x.toInt() and 0x7F) or 0x80)
                // ushr shifts in zeros, so a negative value still ends after ten bytes instead of
                // looping.
                x = x ushr 7
            }
            out.write(x.toInt())
        }
        fields.forEachIndexed { i, field ->
            val v = when (field) {
                is Enum<*> -> field.ordinal
                is String -> field.toByteArray()
                is ByteString -> field.toByteArray()
                is Message -> field.toByteString().toByteArray()
                else -> field
            }
            // Only Int becomes a varint, so values of other types, such as a Long or null, write
            // nothing.
            if (v is Int && v != 0) {
                // The tag is the field number shifted left by 3, ORed with the wire type; for
                // example, bytes in field 2 give 0x12.
                varint(((i + 1) shl 3).toLong())
                varint(v.toLong())
            }
            if (v is ByteArray && v.isNotEmpty()) {
                varint(((i + 1) shl 3 or 2).toLong())
                varint(v.size.toLong())
                out.write(v)
            }
        }
        return ByteString.copyFrom(out.toByteArray())
    }

    // Field number -> Long (varint) or ByteArray (length-delimited).
    fun read(message: ByteString): Map<Int, Any> {
        val d = message.toByteArray()
        var p = 0
        val fields = HashMap<Int, Any>()
        fun varint(): Long {
            var r = 0L
            var shift = 0
            while (true) {
                // shift above 63 limits a varint to ten bytes, and running past the end of the
                // data throws.
                if (p >= d.size || shift > 63) throw InvalidProtocolBufferException("Truncated or malformed varint")
                val c = d[p++].toInt()
                r = r or ((c and 0x7F).toLong() shl shift)
                if (c and 0x80 == 0) return r
                shift += 7
            }
        }
        while (p < d.size) {
            val tag = varint().toInt()
            // Field number 0 is invalid in protobuf.
            if (tag ushr 3 == 0) throw InvalidProtocolBufferException("Invalid tag")
            // When a field number repeats, the later value overwrites the earlier one.
            fields[tag ushr 3] = when (tag and 7) {
                0 -> varint()
                2 -> {
                    val n = varint()
                    // The length is checked against the remaining bytes before copying, so a
                    // length past the end throws instead of reading out of range.
                    if (n < 0 || n > d.size - p) throw InvalidProtocolBufferException("Truncated message")
                    d.copyOfRange(p, p + n.toInt()).also { p += n.toInt() }
                }
                else -> throw InvalidProtocolBufferException("Unsupported wire type")
            }
        }
        return fields
    }

    /**
     * An absent field gives an empty array, and a field that holds a varint throws.
     */
    fun Map<Int, Any>.bytes(n: Int) = this[n] as? ByteArray ?: if (n in this) wrongType() else ByteArray(0)

    fun Map<Int, Any>.int(n: Int) = (this[n] as? Long ?: if (n in this) wrongType() else 0L).toInt()

    private fun wrongType(): Nothing = throw InvalidProtocolBufferException("Field has the wrong wire type")
}
