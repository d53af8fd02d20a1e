package subtle

import bytes.ByteSequence
import com.google.crypto.tink.Aead
import com.google.crypto.tink.subtle.AesGcmJce
import com.google.crypto.tink.subtle.ChaCha20Poly1305
import crypto.AeadPrimitive
import java.security.GeneralSecurityException

// An AEAD that puts the output prefix in front of each ciphertext of the inner AEAD.
open class CompositeAead(private val inner: Aead, prefix: ByteArray) : AeadPrimitive {
    private val prefix = prefix.clone()

    // AES-GCM.
    constructor(key: ByteArray, prefix: ByteSequence) : this(AesGcmJce(key), prefix.toByteArray())

    // Role 1: ChaCha20-Poly1305 in plain Java, for when no provider has the cipher.
    constructor(role: Int, key: ByteArray, prefix: ByteArray) : this(ChaCha20Poly1305(key), prefix)

    override fun encrypt(plaintext: ByteArray, associatedData: ByteArray?) = prefix + inner.encrypt(plaintext, associatedData)

    override fun decrypt(ciphertext: ByteArray, associatedData: ByteArray?): ByteArray {
        if (ciphertext.size < prefix.size || !ciphertext.copyOf(prefix.size).contentEquals(prefix)) {
            throw GeneralSecurityException("Wrong output prefix")
        }
        return inner.decrypt(ciphertext.copyOfRange(prefix.size, ciphertext.size), associatedData)
    }
}
