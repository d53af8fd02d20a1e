/*
 * Builds an AES-GCM-SIV AEAD: a NonceAead on this thread's cipher from the factory, wrapped by
 * CompositeAead with the prefix. isGcmSiv checks that a cipher actually computes GCM-SIV.
 */
package ciphers

import subtle.CompositeAead
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * factory.get()!! throws when no cipher exists on this thread.
 */
class GcmSivCipher(key: ByteArray, prefix: ByteArray, factory: CipherFactory) :
    CompositeAead(NonceAead(SecretKeySpec(key, "AES"), { factory.get()!! }, { GCMParameterSpec(128, it) }), prefix) {
    companion object {
        // RFC 8452 C.1: key 01 00.., nonce 03 00.., empty input gives this tag; plain GCM gives another.
        private val probeBytes = byteArrayOf(-36, 32, -30, -40, 63, 37, 112, 91, -76, -98, 67, -98, -54, 86, -34, 37)

        @JvmStatic
        fun isGcmSiv(cipher: Cipher?) = try {
            val key = ByteArray(16).also { it[0] = 1 }
            val nonce = ByteArray(12).also { it[0] = 3 }
            cipher!!.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
            // Encrypting an empty input returns only the 16-byte tag, which is compared with
            // probeBytes.
            cipher.doFinal().contentEquals(probeBytes)
        } catch (e: Exception) {
            false
        }
    }
}
