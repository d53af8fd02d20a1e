package serialization

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.subtle.AesGcmJce
import crypto.AeadPrimitive
import proto.Wire
import proto.Wire.bytes
import subtle.CompositeAead
import java.security.GeneralSecurityException

// Key managers by primitive and type URL; a manager turns serialized key bytes into the primitive.
class ManagerRegistry {
    fun interface Manager {
        fun getPrimitive(key: ByteString): Any
    }

    private val managers = mapOf(
        // AesGcmKey fields: 1 version, 2 params, 3 key_value.
        (AeadPrimitive::class.java to "type.googleapis.com/google.crypto.tink.AesGcmKey") to
            Manager { CompositeAead(AesGcmJce(Wire.read(it).bytes(3)), ByteArray(0)) })

    fun getManager(primitive: Class<*>, typeUrl: String) = managers[primitive to typeUrl]
        ?: throw GeneralSecurityException("No key manager for ${primitive.name} and $typeUrl")

    companion object {
        @JvmField
        val global = ManagerRegistry()
    }
}
