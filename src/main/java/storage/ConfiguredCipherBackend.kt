/*
 * Encrypts and decrypts bytes with one AES-GCM key per preferences entry, which the constructor
 * loads, or creates and saves, before any call can run.
 */
package storage

import android.content.Context
import app.plugin.core.PluginHelper
import com.google.crypto.tink.subtle.AesGcmJce
import com.google.crypto.tink.subtle.Random
import options.StorageOptions
import java.util.Base64
import javax.crypto.spec.SecretKeySpec

// AES-GCM with a key that is kept in shared preferences wrapped by the key store's RSA pair
// (created on first use).
open class ConfiguredCipherBackend(context: Context, options: StorageOptions) : CipherBackend {
    private val aead: AesGcmJce

    init {
        val rsa = PluginHelper(context, 0)
        val preferences = context.getSharedPreferences(options.preferences, Context.MODE_PRIVATE)
        // A missing entry is the only thing that triggers a new random key, so deleting it leaves
        // earlier ciphertexts undecryptable.
        val stored = preferences.getString(options.keyName, null)
        val key = if (stored != null) {
            rsa.unwrapKey(Base64.getDecoder().decode(stored))
        } else {
            SecretKeySpec(Random.randBytes(16), "AES").also {
                // apply() saves asynchronously; the key is used from memory either way.
                preferences.edit().putString(options.keyName, Base64.getEncoder().encodeToString(rsa.wrapKey(it))).apply()
            }
        }
        aead = AesGcmJce(key.encoded)
    }

    /**
     * No associated data is bound; Tink's AES-GCM prepends a random IV, so equal inputs encrypt
     * differently.
     */
    override fun encrypt(input: ByteArray): ByteArray = aead.encrypt(input, null)

    override fun decrypt(input: ByteArray): ByteArray = aead.decrypt(input, null)
}
