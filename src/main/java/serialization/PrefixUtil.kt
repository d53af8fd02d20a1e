package serialization

import bytes.ByteSequence
import java.nio.ByteBuffer
import java.security.GeneralSecurityException

// Output prefixes: Tink is 0x01 + id, legacy 0x00 + id (id big-endian).
object PrefixUtil {
    @JvmField
    val EMPTY = ByteSequence(ByteArray(0))

    fun tinkPrefix(id: Int?) = prefix(1, id)

    fun legacyPrefix(id: Int?) = prefix(0, id)

    private fun prefix(start: Int, id: Int?) = ByteSequence(ByteBuffer.allocate(5).put(start.toByte())
        .putInt(id ?: throw GeneralSecurityException("Output prefix needs a key id")).array())
}
