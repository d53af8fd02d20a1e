/*
 * Tests key parsing, key serialization and AEAD primitive construction through ChannelCodecHandler
 * and PluginHelper for several key kinds. It also tests how payloads are routed between a
 * deterministic SIV cipher and a KMS-backed cipher. A KmsServer is added to KmsClientRegistry when
 * the test object is built, so the KMS keys used below resolve. Shared helpers build a primitive
 * for a kind and check a round trip including the output prefix. Another helper temporarily
 * removes every JCE provider of a cipher, to show how a kind behaves without it.
 */
package jobs.cd

import aead.*
import app.channel.ChannelCodecHandler
import app.plugin.bridge.CallbackDispatcher
import app.plugin.core.PluginHelper
import bytes.ByteSequence
import com.google.crypto.tink.Aead
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.subtle.AesSiv
import components.KeyHolder
import crypto.KmsClientRegistry
import daead.AesSivParams
import daead.AesSivVariant
import keys.BaseKey
import keys.KeySource
import kms.KmsServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import proto.KeyMaterialKind.SYMMETRIC
import proto.OutputPrefixKind
import serialization.LegacyKey
import serialization.PrefixUtil
import serialization.ProtoKey
import shared.Reply
import siv.SivCipher
import java.security.GeneralSecurityException
import java.security.Security
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class CryptoKeysTest {
    /**
     * The type URL that parseKey accepts for KMS AEAD keys; another URL is rejected.
     */
    private val url = "type.googleapis.com/google.crypto.tink.KmsAeadKey"
    /**
     * Deterministic key material: the bytes 0, 1, 2 and so on, 16 long here and 32 long below.
     */
    private val key16 = ByteArray(16) { it.toByte() }
    private val key32 = ByteArray(32) { it.toByte() }
    /**
     * The Tink output prefix for key id 7; round trips expect ciphertexts to start with it.
     */
    private val prefix = PrefixUtil.tinkPrefix(7)

    init {
        KmsClientRegistry.add(KmsServer("fake-kms://"))
    }

    private fun primitive(kind: Int, key: BaseKey) = ChannelCodecHandler(kind).constructPrimitive(key) as Aead

    /**
     * Decrypts with a second primitive built from the same key, so the key alone, not state in the
     * encrypting instance, must suffice. The associated data {1} must match on both sides.
     */
    private fun assertRoundTrip(kind: Int, key: BaseKey, prefix: ByteArray = this.prefix.toByteArray()) {
        val ciphertext = primitive(kind, key).encrypt("hello".toByteArray(), byteArrayOf(1))
        assertArrayEquals(prefix, ciphertext.copyOf(prefix.size))
        assertEquals("hello", String(primitive(kind, key).decrypt(ciphertext, byteArrayOf(1))))
    }

    // Runs block while no provider serves the cipher, as on a device without one.
    private fun <T> withoutCipher(name: String, block: () -> T): T {
        // Keeps each provider that can serve the cipher together with its list index, for
        // restoring it later.
        val removed = Security.getProviders().withIndex().filter { runCatching { Cipher.getInstance(name, it.value) }.isSuccess }
        removed.forEach { Security.removeProvider(it.value.name) }
        try {
            return block()
        } finally {
            // insertProviderAt counts from 1, hence index + 1. Reinserting in ascending index
            // order puts each provider back in its old slot. The finally block restores them even
            // if the block throws.
            removed.forEach { Security.insertProviderAt(it.value, it.index + 1) }
        }
    }

    /**
     * Only building the primitive is inside the assertion, so these failures come from key checks
     * at construction, not from encryption.
     */
    private fun <T : Throwable> assertThrowsIn(kind: Int, key: BaseKey, type: Class<T>) =
        assertThrows(type) { primitive(kind, key) }

    @Test
    fun d1KmsAeadKeysRoundTrip() {
        val handler = ChannelCodecHandler(0)
        val key = KmsAeadKey.create(KmsAeadParams("fake-kms://a", KmsAeadParams.Variant.TINK), 42)
        val serialized = handler.serializeKey(key)
        // Parsing the serialized form gives back an equal key, id 42 included.
        assertEquals(key, handler.parseKey(serialized))
        val params = KmsAeadParams("fake-kms://b", KmsAeadParams.Variant.NO_PREFIX)
        assertEquals(params, handler.parseParameters(handler.serializeParameters(params)))

        // Wraps raw value bytes as a TINK-prefixed symmetric key with id 42 under the given type
        // URL.
        fun parse(url: String, bytes: ByteArray) = handler.parseKey(ProtoKey.create(url, ByteString.copyFrom(bytes), SYMMETRIC, OutputPrefixKind.TINK, 42))
        // A wrong type URL fails with IllegalArgumentException, while malformed contents under the
        // right URL fail with GeneralSecurityException.
        assertThrows(IllegalArgumentException::class.java) { parse("wrong", serialized.value.toByteArray()) }
        assertThrows(GeneralSecurityException::class.java) { parse(url, byteArrayOf(8, 1)) } // version 1
        assertThrows(GeneralSecurityException::class.java) { parse(url, byteArrayOf(18, 5, 10)) } // truncated
    }

    @Test
    fun d2EveryKindEncryptsAndDecrypts() {
        val gcmKey = ByteString.copyFrom(byteArrayOf(26, 16) + key16) // AesGcmKey: field 3 key_value
        // Key id 7 matches the prefix field, so the TINK variant yields the same prefix as the
        // other keys.
        fun legacy(prefix: OutputPrefixKind) = LegacyKey(ProtoKey.create("type.googleapis.com/google.crypto.tink.AesGcmKey", gcmKey, SYMMETRIC, prefix, 7))
        assertRoundTrip(18, legacy(OutputPrefixKind.TINK))
        // A LEGACY output prefix changes the expected leading bytes to the legacy prefix for id 7.
        assertRoundTrip(18, legacy(OutputPrefixKind.LEGACY), PrefixUtil.legacyPrefix(7).toByteArray())
        assertRoundTrip(19, CtrHmacKey(CtrHmacParams(16, "SHA256", 16), key16, key32, prefix))
        assertRoundTrip(20, EaxKey(IvTagParams(16, 16), key16, prefix))
        assertRoundTrip(21, FixedGcmKey(IvTagParams(12, 16), key16, prefix))
        assertRoundTrip(22, GcmSivKey(key16, prefix))
        assertRoundTrip(23, ProviderCipherKey(key32, prefix))
        // Kind 23 still round-trips with no provider for ChaCha20-Poly1305.
        withoutCipher("ChaCha20-Poly1305") { assertRoundTrip(23, ProviderCipherKey(key32, prefix)) }
        assertRoundTrip(24, KmsAeadKey.create(KmsAeadParams("fake-kms://c", KmsAeadParams.Variant.TINK), 7))
        // The data keys use AES 32 with no prefix, yet the envelope key's own prefix still leads
        // the ciphertext.
        assertRoundTrip(0, KmsEnvelopeKey(KmsEnvelopeParams("fake-kms://d", AesParams(32, AesVariant.NO_PREFIX)), prefix))

        // A 12-byte tag is rejected for EAX.
        assertThrowsIn(20, EaxKey(IvTagParams(16, 12), key16, prefix), GeneralSecurityException::class.java)
        // A 16-byte IV is rejected for fixed GCM, and the next line shows a 12-byte tag is
        // rejected too.
        assertThrowsIn(21, FixedGcmKey(IvTagParams(16, 16), key16, prefix), GeneralSecurityException::class.java)
        assertThrowsIn(21, FixedGcmKey(IvTagParams(12, 12), key16, prefix), GeneralSecurityException::class.java)
        // An unknown output prefix type cannot build a primitive.
        assertThrowsIn(18, legacy(OutputPrefixKind.UNKNOWN_PREFIX), GeneralSecurityException::class.java)
        // Unlike kind 23, GCM-SIV without a provider fails, and with IllegalStateException rather
        // than a GeneralSecurityException.
        withoutCipher("AES/GCM-SIV/NoPadding") { assertThrowsIn(22, GcmSivKey(key16, prefix), IllegalStateException::class.java) }
    }

    @Test
    fun d3KeySizesAndVariants() {
        // Kind 14 accepts 32 but not 24 as a key size, and its params cannot be built until a
        // variant is set through secondary.
        val aes = PluginHelper(14)
        assertThrows(GeneralSecurityException::class.java) { aes.setKeySize(24) }
        aes.setKeySize(32)
        assertThrows(GeneralSecurityException::class.java) { aes.createAesParams() }
        aes.secondary = AesVariant.TINK
        assertEquals(AesParams(32, AesVariant.TINK), aes.createAesParams())
        // Kind 0 accepts 64 but not 16 as a key size, and no params come out while nothing valid
        // has been set.
        val siv = PluginHelper(0)
        assertThrows(GeneralSecurityException::class.java) { siv.setKeySize(16) }
        assertThrows(GeneralSecurityException::class.java) { siv.createAesSivParams() }
        siv.setKeySize(64)
        siv.secondary = AesSivVariant.NO_PREFIX
        assertEquals(AesSivParams(64, AesSivVariant.NO_PREFIX), siv.createAesSivParams())
    }

    @Test
    fun d4PayloadsGoToTheirCipher() {
        val kek = KmsClientRegistry.get("fake-kms://e").getAead("fake-kms://e")
        val sivKey = ByteArray(64) { it.toByte() }
        // The 64-byte SIV key is encrypted under the KEK with empty associated data, then
        // decrypted into a deterministic primitive through SivCipher.
        val built = CallbackDispatcher(0, SivCipher, KeyHolder(kek)).decrypt(KeySource(kek.encrypt(sivKey, ByteArray(0))))
        val helper = PluginHelper(built, Reply(kek, null, 0, false), 0, false)
        // The associated data is 5 as a 4-byte big-endian int, the same number passed as the first
        // argument of encryptPayload.
        val ad = byteArrayOf(0, 0, 0, 5)
        val short = ByteArray(64) { 1 }
        // A 64-byte payload goes through AES-SIV and decrypts deterministically with the raw SIV
        // key.
        assertArrayEquals(short, AesSiv(sivKey).decryptDeterministically(helper.encryptPayload(5, short), ad))
        val long = ByteArray(65) { 2 }
        // One byte more, 65, sends the payload to the KEK instead.
        assertArrayEquals(long, kek.decrypt(helper.encryptPayload(5, long), ad))
    }
}
