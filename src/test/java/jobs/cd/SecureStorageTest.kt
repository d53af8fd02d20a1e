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
        Locale.setDefault(Locale.GERMANY)
        val helper = PluginHelper(context, 0)
        assertEquals(Locale.GERMANY, Locale.getDefault())
        val key = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
        val wrapped = helper.wrapKey(key)
        // A second helper finds the pair made by the first.
        assertArrayEquals(key.encoded, PluginHelper(context, 0).unwrapKey(wrapped).encoded)

        helper.deleteKey()
        val alias = context.packageName + ".FlutterSecureStoragePluginKey"
        assertEquals("No certificate found under alias: $alias", assertThrows(Exception::class.java) { helper.wrapKey(key) }.message)
        assertEquals("No key found under alias: $alias", assertThrows(Exception::class.java) { helper.unwrapKey(wrapped) }.message)
    }

    @Test
    fun c2EachBackendEncryptsAndDecrypts() {
        val data = "secret value".toByteArray()
        for (kind in intArrayOf(14, 15, 0)) {
            val options = StorageOptions("prefs", "key")
            val ciphertext = ChannelCodecHandler(kind).createCipherBackend(context, options).encrypt(data)
            assertFalse(ciphertext.contentEquals(data))
            // A new backend unwraps the stored key.
            assertArrayEquals(data, ChannelCodecHandler(kind).createCipherBackend(context, options).decrypt(ciphertext))
        }
    }
}
