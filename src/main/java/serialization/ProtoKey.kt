package serialization

import com.google.crypto.tink.shaded.protobuf.ByteString
import proto.KeyMaterialKind
import proto.OutputPrefixKind

// A key in its serialized form: type URL, key proto bytes, material kind, output prefix and id.
class ProtoKey private constructor(
    val typeUrl: String,
    val value: ByteString,
    val materialKind: KeyMaterialKind,
    val outputPrefix: OutputPrefixKind,
    val idRequirement: Int?
) {
    companion object {
        @JvmStatic
        fun create(typeUrl: String, value: ByteString, materialKind: KeyMaterialKind, outputPrefix: OutputPrefixKind, idRequirement: Int?) =
            ProtoKey(typeUrl, value, materialKind, outputPrefix, idRequirement)
    }
}
