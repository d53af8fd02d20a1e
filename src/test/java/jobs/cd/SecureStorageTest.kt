/*
 * Tests key wrapping backed by the Android keystore and the cipher backends built by
 * ChannelCodecHandler. A keystore provider is installed before every test. Wrapping uses a key
 * pair kept under an alias built from the package name, so separate helpers share it. Each backend
 * stores its key, so a second backend built with the same options can decrypt the first one's
 * output.
 */
package jobs.cd

import app.channel.ChannelCodecHandler
import app.plugin.core.PluginHelper
import keystore.AndroidKeyStoreProvider
import options.StorageOptions
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class SecureStorageTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun installKeyStore() = AndroidKeyStoreProvider.install()

    @Test
    fun c1WrapsKeyWithTheStoredPair() {
        val key = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
        val alias = context.packageName + ".FlutterSecureStoragePluginKey"
        val gone = PluginHelper(context, 0)
        // Removes the pair, so the next calls meet an empty alias.
        gone.deleteKey()
        // Both error messages name the alias, one for the certificate and one for the key.
        assertEquals("No certificate found under alias: $alias", assertThrows(Exception::class.java) { gone.wrapKey(key) }.message)
        // The 256-byte input is never decrypted; the lookup of the key fails first.
        assertEquals("No key found under alias: $alias", assertThrows(Exception::class.java) { gone.unwrapKey(ByteArray(256)) }.message)

        // A new pair is generated; the caller's locale is back afterwards.
        val old = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        // Wrapping with no stored pair generates one, here under a German default locale.
        val wrapped = PluginHelper(context, 0).wrapKey(key)
        assertEquals(Locale.GERMANY, Locale.getDefault())
        Locale.setDefault(old)
        // A second helper finds the same pair.
        assertArrayEquals(key.encoded, PluginHelper(context, 0).unwrapKey(wrapped).encoded)
    }

    @Test
    fun c2EachBackendEncryptsAndDecrypts() {
        val data = "secret value".toByteArray()
        // Kinds 14, 15 and 0 each build a different backend from the same options.
        for (kind in intArrayOf(14, 15, 0)) {
            val options = StorageOptions("prefs", "key")
            val ciphertext = ChannelCodecHandler(kind).createCipherBackend(context, options).encrypt(data)
            // Only checks that the output differs from the input; the real check is the decryption
            // by a new backend.
            assertFalse(ciphertext.contentEquals(data))
            // A new backend unwraps the stored key.
            assertArrayEquals(data, ChannelCodecHandler(kind).createCipherBackend(context, options).decrypt(ciphertext))
        }
    }
}
