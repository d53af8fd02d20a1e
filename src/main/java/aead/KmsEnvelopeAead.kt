package aead

import com.google.crypto.tink.subtle.AesGcmJce
import com.google.crypto.tink.subtle.Random
import crypto.AeadPrimitive
import proto.KeyTemplateProto
import proto.Wire
import proto.Wire.int
import java.nio.ByteBuffer
import java.security.GeneralSecurityException

// Envelope encryption: each message gets a fresh data key (AES-GCM, size from the DEK template),
// wrapped by the KEK. Ciphertext: wrapped key length (4 bytes) || wrapped key || data ciphertext.
class KmsEnvelopeAead(dek: KeyTemplateProto, private val kek: AeadPrimitive) : AeadPrimitive {
    private val keySize: Int

    init {
        if (dek.getTypeUrl() != "type.googleapis.com/google.crypto.tink.AesGcmKey") {
            throw GeneralSecurityException("Unsupported DEK type: " + dek.getTypeUrl())
        }
        // AesGcmKeyFormat fields: 2 key_size, 3 version.
        keySize = Wire.read(dek.getValue()).int(2)
    }

    override fun encrypt(plaintext: ByteArray, associatedData: ByteArray?): ByteArray {
        val key = Random.randBytes(keySize)
        val wrapped = kek.encrypt(key, constantBytes)
        return ByteBuffer.allocate(4).putInt(wrapped.size).array() + wrapped + AesGcmJce(key).encrypt(plaintext, associatedData)
    }

    override fun decrypt(ciphertext: ByteArray, associatedData: ByteArray?): ByteArray {
        val n = if (ciphertext.size < 4) -1 else ByteBuffer.wrap(ciphertext).int
        if (n <= 0 || n > ciphertext.size - 4) throw GeneralSecurityException("Invalid ciphertext")
        val key = kek.decrypt(ciphertext.copyOfRange(4, 4 + n), constantBytes)
        return AesGcmJce(key).decrypt(ciphertext.copyOfRange(4 + n, ciphertext.size), associatedData)
    }

    companion object {
        // Associated data of the wrapped data key.
        private val constantBytes = ByteArray(0)
    }
}
