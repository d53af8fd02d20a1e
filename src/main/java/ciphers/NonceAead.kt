/*
 * Encrypts with a fresh random nonce on every call and decrypts by splitting that nonce off the
 * front. The cipher and the parameter spec come from the given factories, and each init asks the
 * cipher factory again.
 */
package ciphers

import com.google.crypto.tink.Aead
import com.google.crypto.tink.subtle.Random
import java.security.GeneralSecurityException
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.SecretKey

// AEAD over a JCE cipher with a random 12-byte nonce and a 16-byte tag: nonce || ciphertext || tag.
internal class NonceAead(
    private val key: SecretKey,
    private val cipher: () -> Cipher,
    private val spec: (ByteArray) -> AlgorithmParameterSpec
) : Aead {
    override fun encrypt(plaintext: ByteArray, associatedData: ByteArray?): ByteArray {
        val nonce = Random.randBytes(12)
        return nonce + init(Cipher.ENCRYPT_MODE, nonce, associatedData).doFinal(plaintext)
    }

    override fun decrypt(ciphertext: ByteArray, associatedData: ByteArray?): ByteArray {
        // 28 is the 12 nonce bytes plus the 16 tag bytes, which is the shortest valid input,
        // holding an empty plaintext.
        if (ciphertext.size < 28) throw GeneralSecurityException("Ciphertext too short")
        // The nonce is the first 12 bytes; the remainder, ciphertext and tag together, goes to
        // doFinal.
        return init(Cipher.DECRYPT_MODE, ciphertext.copyOf(12), associatedData).doFinal(ciphertext, 12, ciphertext.size - 12)
    }

    private fun init(mode: Int, nonce: ByteArray, associatedData: ByteArray?) = cipher().apply {
        init(mode, key, spec(nonce))
        // Null associated data adds no AAD, and the AAD must be given before doFinal.
        if (associatedData != null) updateAAD(associatedData)
    }
}
