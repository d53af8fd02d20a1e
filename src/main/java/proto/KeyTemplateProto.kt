/*
 * Key template message with a type URL, key bytes and an output prefix kind, serialized through
 * Wire. Code outside this class fills it through Builder or parseFrom. Builder calls copyOnWrite
 * before each write, so a template already returned by build stays unchanged when the builder is
 * reused. parseFrom reads the wire fields and rejects a prefix number outside OutputPrefixKind.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import proto.Wire.bytes
import proto.Wire.int

// Fields: 1 type_url, 2 value, 3 output_prefix_type.
class KeyTemplateProto : Message() {
    /**
     * These defaults are the proto3 empty values, which Wire.write omits, so a default template
     * serializes to an empty ByteString.
     */
    private var typeUrl = ""
    private var value = ByteString.EMPTY
    private var prefix = OutputPrefixKind.UNKNOWN_PREFIX

    fun getTypeUrl() = typeUrl

    fun getValue() = value

    fun getOutputPrefixType() = prefix

    /**
     * The argument order sets the field numbers: typeUrl is 1, value is 2 and prefix is 3, written
     * as its ordinal.
     */
    override fun toByteString() = Wire.write(typeUrl, value, prefix)

    /**
     * A shallow copy is enough because String and ByteString are immutable.
     */
    override fun copy() = KeyTemplateProto().also {
        it.typeUrl = typeUrl
        it.value = value
        it.prefix = prefix
    }

    class Builder : MessageBuilder(KeyTemplateProto()) {
        private val message get() = instance as KeyTemplateProto

        fun setTypeUrl(typeUrl: String) = apply {
            copyOnWrite()
            message.typeUrl = typeUrl
        }

        fun setValue(value: ByteString) = apply {
            copyOnWrite()
            message.value = value
        }

        fun setOutputPrefixType(prefix: OutputPrefixKind) = apply {
            copyOnWrite()
            message.prefix = prefix
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()

        @JvmStatic
        fun parseFrom(bytes: ByteString, registry: ExtensionRegistryLite): KeyTemplateProto {
            val fields = Wire.read(bytes)
            return KeyTemplateProto().also {
                // Missing fields read as empty or 0, so a template with no prefix field parses as
                // UNKNOWN_PREFIX.
                it.typeUrl = String(fields.bytes(1))
                it.value = ByteString.copyFrom(fields.bytes(2))
                // For example, prefix number 5 lies past CRUNCHY (4) and throws.
                it.prefix = OutputPrefixKind.values().getOrNull(fields.int(3))
                    ?: throw InvalidProtocolBufferException("Unknown output prefix type")
            }
        }
    }
}
