/*
 * Message with a version number and a nested KmsAeadKeyFormatProto. Wire writes the nested message
 * as the length-delimited bytes of field 2, and parseFrom decodes them again with
 * KmsAeadKeyFormatProto.parseFrom.
 */
package proto

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import proto.Wire.bytes
import proto.Wire.int

// Fields: 1 version, 2 params.
class KmsAeadKeyProto : Message() {
    private var version = 0
    /**
     * This default is not null, so getParams never returns null, even when field 2 is absent from
     * the parsed bytes.
     */
    private var params = KmsAeadKeyFormatProto()

    fun getVersion() = version

    fun getParams() = params

    override fun toByteString() = Wire.write(version, params)

    override fun copy() = KmsAeadKeyProto().also {
        it.version = version
        // The copy shares the params object, so setParams on the copy replaces only the copy's
        // reference.
        it.params = params
    }

    override fun toString() = "KmsAeadKeyProto(version=$version, keyUri=${params.getKeyUri()})"

    companion object {
        @JvmStatic
        fun newBuilder() = MessageBuilder(KmsAeadKeyProto())

        @JvmStatic
        fun setParams(message: KmsAeadKeyProto, params: KmsAeadKeyFormatProto) {
            message.params = params
        }

        @JvmStatic
        fun parseFrom(bytes: ByteString, registry: ExtensionRegistryLite): KmsAeadKeyProto {
            val fields = Wire.read(bytes)
            return KmsAeadKeyProto().also {
                // An absent version reads as 0. Any varint wider than 32 bits is cut down by
                // toInt.
                it.version = fields.int(1)
                it.params = KmsAeadKeyFormatProto.parseFrom(ByteString.copyFrom(fields.bytes(2)), registry)
            }
        }
    }
}
