package siv

import com.google.crypto.tink.subtle.AesSiv
import components.PrimitiveFactory
import crypto.AeadPrimitive
import interceptors.Interceptor
import java.nio.ByteBuffer

// Deterministic AES-SIV; the key handle is the associated data (4 bytes, big-endian).
class SivCipher(key: ByteArray) : Interceptor {
    private val siv = AesSiv(key)

    override fun encryptPayload(keyHandle: Int, plaintext: ByteArray): ByteArray =
        siv.encryptDeterministically(plaintext, ByteBuffer.allocate(4).putInt(keyHandle).array())

    // Builds the cipher from its key encrypted under a key-encryption AEAD.
    companion object : PrimitiveFactory {
        override fun create(material: Any?, key: Any?) = SivCipher((key as AeadPrimitive).decrypt(material as ByteArray, ByteArray(0)))
    }
}
