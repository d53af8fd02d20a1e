/*
 * Message that holds one key URI, written as field 1. An empty URI is omitted on write and parses
 * back as empty.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import proto.Wire.bytes

// Fields: 1 key_uri.
class KmsAeadKeyFormatProto : Message() {
    private var uri = ""

    fun getKeyUri() = uri

    override fun toByteString() = Wire.write(uri)

    override fun copy() = KmsAeadKeyFormatProto().also { it.uri = uri }

    companion object {
        @JvmStatic
        fun newBuilder() = MessageBuilder(KmsAeadKeyFormatProto())

        /**
         * This sets the field directly, without copyOnWrite, so it changes the given message in
         * place, including one already built.
         */
        @JvmStatic
        fun setKeyUri(message: KmsAeadKeyFormatProto, keyUri: String) {
            message.uri = keyUri
        }

        @JvmStatic
        fun parseFrom(bytes: ByteString, registry: ExtensionRegistryLite) =
            KmsAeadKeyFormatProto().also { it.uri = String(Wire.read(bytes).bytes(1)) }
    }
}
