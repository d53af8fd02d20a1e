// Stand-in for the device key store: JCA providers "AndroidKeyStore" (KeyStore; KeyPairGenerator
// "RSA" taking a KeyGenParameterSpec, self-signed certificate) and "AndroidKeyStoreBCWorkaround"
// (Cipher "RSA/ECB/PKCS1Padding"), keys held in memory. install() adds them as a device does.
package keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.*
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.AlgorithmParameterSpec
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.CipherSpi

/**
 * Key store and generator share one in-memory map that lasts for the process; unlike Android, no
 * secure hardware backs it, and the generator reads only the alias, key size, subject, serial
 * number and validity dates from its spec, ignoring purposes, digests and paddings.
 */
object AndroidKeyStoreProvider {
    internal val entries = ConcurrentHashMap<String, Pair<PrivateKey, Certificate>>()

    fun install() {
        Security.addProvider(Named("AndroidKeyStore", "KeyStore.AndroidKeyStore" to Store::class.java.name,
            "KeyPairGenerator.RSA" to Generator::class.java.name))
        Security.addProvider(Named("AndroidKeyStoreBCWorkaround", "Cipher.RSA/ECB/PKCS1Padding" to RsaCipher::class.java.name))
    }
}

class Named(name: String, vararg services: Pair<String, String>) : Provider(name, "1.0", name) {
    init {
        services.forEach { put(it.first, it.second) }
    }
}

class Store : KeyStoreSpi() {
    private val entries = AndroidKeyStoreProvider.entries

    /**
     * Returns the JDK's own RSA private key, whose encoding is exportable, while Android key store
     * keys give null from getEncoded.
     */
    override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.first
    override fun engineGetCertificate(alias: String) = entries[alias]?.second
    override fun engineGetCertificateChain(alias: String) = entries[alias]?.let { arrayOf(it.second) }
    /**
     * Android's key store reports the time each entry was made; this one always gives null.
     */
    override fun engineGetCreationDate(alias: String): Date? = null
    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias)
    }
    override fun engineAliases() = Collections.enumeration(entries.keys)
    override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
    override fun engineSize() = entries.size
    override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate) = entries.entries.firstOrNull { it.value.second == cert }?.key
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    // Keys come only from the generator, as on a device.
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
        throw KeyStoreException("Not supported")
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw KeyStoreException("Not supported")
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw KeyStoreException("Not supported")
    override fun engineStore(stream: OutputStream, password: CharArray?) = throw UnsupportedOperationException()
}

class Generator : KeyPairGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null

    override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
        // A spec other than KeyGenParameterSpec fails with ClassCastException here, where Android
        // throws InvalidAlgorithmParameterException.
        spec = params as KeyGenParameterSpec
    }

    override fun initialize(keysize: Int, random: SecureRandom?) = throw InvalidParameterException("Needs a KeyGenParameterSpec")

    override fun generateKeyPair(): KeyPair {
        val spec = spec ?: throw IllegalStateException("Not initialized")
        val generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign")
        generator.initialize(if (spec.keySize > 0) spec.keySize else 2048)
        val pair = generator.generateKeyPair()
        AndroidKeyStoreProvider.entries[spec.keystoreAlias] = pair.private to certificate(spec, pair)
        return pair
    }

    // Self-signed X.509 v1 certificate in DER, signed SHA256withRSA.
    private fun certificate(spec: KeyGenParameterSpec, pair: KeyPair): Certificate {
        val algorithm = der(0x30, der(0x06, byteArrayOf(42, -122, 72, -122, -9, 13, 1, 1, 11)), der(0x05))
        val name = spec.certificateSubject.encoded
        val tbs = der(0x30, der(0x02, spec.certificateSerialNumber.toByteArray()), algorithm, name,
            der(0x30, time(spec.certificateNotBefore), time(spec.certificateNotAfter)), name, pair.public.encoded)
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(pair.private)
            update(tbs)
            sign()
        }
        val cert = der(0x30, tbs, algorithm, der(0x03, byteArrayOf(0), signature))
        return CertificateFactory.getInstance("X.509").generateCertificate(cert.inputStream())
    }

    private fun time(date: Date): ByteArray {
        val utc = date.before(Date(2524608000000L)) // UTCTime up to 2049, GeneralizedTime after
        val format = SimpleDateFormat(if (utc) "yyMMddHHmmss'Z'" else "yyyyMMddHHmmss'Z'", Locale.ROOT)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return der(if (utc) 0x17 else 0x18, format.format(date).toByteArray())
    }

    private fun der(tag: Int, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { a, b -> a + b }
        val out = ByteArrayOutputStream()
        out.write(tag)
        when {
            body.size < 0x80 -> out.write(body.size)
            body.size < 0x100 -> out.write(byteArrayOf(-127, body.size.toByte()))
            else -> out.write(byteArrayOf(-126, (body.size shr 8).toByte(), body.size.toByte()))
        }
        out.write(body)
        return out.toByteArray()
    }
}

// Delegates to the JDK's RSA PKCS#1 cipher.
class RsaCipher : CipherSpi() {
    private val c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE")

    override fun engineSetMode(mode: String) {}
    override fun engineSetPadding(padding: String) {}
    override fun engineGetBlockSize() = c.blockSize
    override fun engineGetOutputSize(inputLen: Int) = c.getOutputSize(inputLen)
    override fun engineGetIV(): ByteArray? = c.iv
    override fun engineGetParameters(): AlgorithmParameters? = c.parameters
    override fun engineInit(mode: Int, key: Key, random: SecureRandom?) = c.init(mode, key, random)
    override fun engineInit(mode: Int, key: Key, spec: AlgorithmParameterSpec?, random: SecureRandom?) = c.init(mode, key, spec, random)
    override fun engineInit(mode: Int, key: Key, params: AlgorithmParameters?, random: SecureRandom?) = c.init(mode, key, params, random)
    override fun engineUpdate(input: ByteArray, offset: Int, len: Int): ByteArray? = c.update(input, offset, len)
    override fun engineUpdate(input: ByteArray, offset: Int, len: Int, output: ByteArray, outOffset: Int) =
        c.update(input, offset, len, output, outOffset)
    override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int): ByteArray = c.doFinal(input, offset, len)
    override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int, output: ByteArray, outOffset: Int) =
        c.doFinal(input, offset, len, output, outOffset)
    override fun engineWrap(key: Key): ByteArray = c.wrap(key)
    override fun engineUnwrap(wrapped: ByteArray, algorithm: String, type: Int): Key = c.unwrap(wrapped, algorithm, type)
}
