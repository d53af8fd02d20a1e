package serialization

import keys.BaseKey
import proto.KeyMaterialKind
import java.security.GeneralSecurityException

// A key held only in its serialized form, turned into a primitive by the key manager of its type.
class LegacyKey(val serialization: ProtoKey) : BaseKey() {
    companion object {
        @JvmStatic
        fun requireAccess(key: ProtoKey) {
            if (key.materialKind == KeyMaterialKind.UNKNOWN_KEYMATERIAL) {
                throw GeneralSecurityException("Key material of unknown kind cannot be used")
            }
        }
    }
}
