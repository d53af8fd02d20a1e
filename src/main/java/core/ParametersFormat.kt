package core

import aead.AesParams
import com.google.crypto.tink.shaded.protobuf.ByteString
import crypto.KeyParameters
import proto.Wire
import java.security.GeneralSecurityException

object ParametersFormat {
    // Serialized key template of the parameters (AES-GCM: AesGcmKeyFormat with key_size in field 2).
    fun serialize(parameters: KeyParameters): ByteString {
        val aes = parameters as? AesParams ?: throw GeneralSecurityException("Unsupported parameters: $parameters")
        return Wire.write("type.googleapis.com/google.crypto.tink.AesGcmKey", Wire.write(null, aes.keySize), aes.variant.prefix)
    }
}
