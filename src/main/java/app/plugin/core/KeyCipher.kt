/*
 * Contract for key wrapping: wrapKey and unwrapKey turn a secret key into bytes and back,
 * deleteKey removes the stored key, and createCipherFor supplies a Cipher.
 */
package app.plugin.core

import android.content.Context
import java.io.IOException
import java.security.Key
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

// Wraps AES keys with the key store's RSA pair.
interface KeyCipher {
    @Throws(Exception::class)
    fun wrapKey(key: SecretKeySpec): ByteArray

    /**
     * Failures while loading or editing the key store surface as these checked exceptions.
     */
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    fun deleteKey()

    @Throws(Exception::class)
    fun unwrapKey(wrapped: ByteArray): Key

    /**
     * The result may be null, so callers must check before use.
     */
    fun createCipherFor(context: Context): Cipher?
}
