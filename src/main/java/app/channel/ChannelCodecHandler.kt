/*
 * Implements several unrelated handler interfaces on one class, and the constructor's kind value
 * picks which branch of the multi-branch methods runs. Message callbacks decode a positional
 * argument list, call into a camera object and reply with either a one-element result list or a
 * three-element error list. The database function rebuilds delivery contexts from the transport
 * contexts that have events. The key functions convert between KMS AEAD key objects and their
 * protobuf forms, and constructPrimitive turns a key of the type matching kind into an AEAD
 * combined with that key's output prefix bytes. kind is fixed at construction, and calls share no
 * other state.
 */
package app.channel

import aead.CtrHmacKey
import aead.EaxKey
import aead.FixedGcmKey
import aead.GcmSivKey
import aead.KmsAeadKey
import aead.KmsAeadParams
import aead.KmsAeadPrefixes
import aead.KmsEnvelopeAead
import aead.KmsEnvelopeKey
import aead.ProviderCipherKey
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Insets
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.util.Base64
import android.util.Log
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.resolutionselector.ResolutionSelector
import app.plugin.bridge.MessageHandler
import app.plugin.bridge.Reply
import ciphers.CipherFactory
import ciphers.GcmSivCipher
import ciphers.ProviderCipher
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import core.ParametersFormat
import crypto.AeadPrimitive
import crypto.KeyComponent
import crypto.KeyParameters
import crypto.KmsClientRegistry
import format.ErrorFormatter
import futures.FutureCompleter
import futures.FutureResolver
import keys.BaseKey
import options.StorageOptions
import persistence.DatabaseFunction
import priority.PriorityCodes
import proto.KeyMaterialKind
import proto.KeyTemplateProto
import proto.KmsAeadKeyFormatProto
import proto.KmsAeadKeyProto
import serialization.KeyParseFunction
import serialization.KeySerializeFunction
import serialization.LegacyKey
import serialization.ManagerRegistry
import serialization.ParametersParseFunction
import serialization.ParametersSerializeFunction
import serialization.PrefixUtil
import serialization.PrimitiveFactoryFunction
import serialization.ProtoKey
import serialization.ProtoParameters
import storage.CipherBackend
import storage.ConfiguredCipherBackend
import storage.IndexedCipherBackend
import subtle.CompositeAead
import subtle.CtrCipher
import subtle.EaxCipher
import subtle.EncryptThenMac
import subtle.HmacPrf
import subtle.PrfTagMac
import transport.DeliveryContext
import java.security.GeneralSecurityException
import java.util.ArrayList
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Shared implementation whose behaviour is selected by [kind]: it handles camera channel messages,
 * reads transport contexts from the event database, and serializes, parses and builds primitives
 * for crypto keys.
 */
class ChannelCodecHandler(val kind: Int) : MessageHandler, FutureResolver, DatabaseFunction,
    PrimitiveFactoryFunction, ParametersSerializeFunction, ParametersParseFunction, KeySerializeFunction,
    KeyParseFunction {

    constructor(kind: Int, extra: Any?) : this(kind)

    private fun discard(component: KeyComponent) {}

    /**
     * kind 14 and kind 15 both return an IndexedCipherBackend built with the fixed value 13, and
     * they ignore config. Every other kind builds a ConfiguredCipherBackend from the given context
     * and config.
     */
    @Throws(Exception::class)
    fun createCipherBackend(context: Context, config: StorageOptions): CipherBackend {
        when (kind) {
            14 -> return IndexedCipherBackend(context, 13)
            15 -> return IndexedCipherBackend(context, 13)
        }
        return ConfiguredCipherBackend(context, config)
    }

    /**
     * Completes the future with an exception straight away instead of a value, so a caller waiting
     * on it never gets a result. The returned string goes back to the caller of attachCompleter.
     */
    override fun attachCompleter(completer: FutureCompleter): Any? {
        val exception = IllegalStateException("Expedited WorkRequests require a ListenableWorker " +
                "to provide an implementation for" +
                "`getForegroundInfoAsync()`")

        completer.setException(exception)
        return "default failing getForegroundInfoAsync"
    }

    /**
     * Expects an SQLiteDatabase, and any other input fails the cast with ClassCastException. The
     * join with events keeps only contexts that at least one event refers to. DISTINCT over the
     * selected columns, which include _id, yields each such context once, however many events
     * point at it.
     */
    override fun apply(input: Any?): Any? {
        input as SQLiteDatabase
        val cursor = input.rawQuery(
            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
            arrayOf<String>())

        // The finally block closes the cursor both on a normal return and when decoding a row
        // throws.
        try {
            val results = ArrayList<Any?>()
            while (cursor.moveToNext()) {
                val builder = DeliveryContext.builder()
                // Column 0 (_id) is selected only to keep DISTINCT per context and is never read.
                // Columns 1 to 3 map in query order to backend name, priority and extras.
                builder.setBackendName(cursor.getString(1))
                builder.priority = PriorityCodes.fromInt(cursor.getInt(2))
                val extrasString = cursor.getString(3)
                // A null extras column stays null and is not decoded. Otherwise the stored text is
                // decoded from Base64 to raw bytes, e.g. "AQI=" becomes the two bytes 1 and 2.
                builder.extras = if (extrasString == null) null else Base64.decode(extrasString, Base64.DEFAULT)
                results.add(builder.build())
            }
            return results
        } finally {
            cursor.close()
        }
    }

    /**
     * Each branch replies exactly once, with a one-element list holding the result or, if the call
     * throws, a three-element error list. The message casts run outside the try, so a malformed
     * argument list throws out of onMessage instead of producing an error reply. Kinds 0 and 1
     * create a metering point, and every other kind replies with selector.a.
     */
    override fun onMessage(message: Any?, reply: Reply) {
        when (kind) {
            0 -> {
                val args = message as List<Any?>
                val factory = args[0] as MeteringPointFactory
                val xArg = args[1] as Double
                val yArg = args[2] as Double
                // The bridge delivers numbers as Double, and they are narrowed to Float for
                // createPoint, so 0.1 becomes the nearest float value.
                val x = xArg.toFloat()
                val y = yArg.toFloat()
                val wrapped: List<Any?> = try {
                    // Kind 0 always passes the fixed size 0.15f. Kind 1 takes the size from the
                    // fourth argument instead.
                    listOf(factory.createPoint(x, y, 0.15f))
                } catch (exception: Throwable) {
                    // A FlutterError keeps its own code, message and details. Any other Throwable
                    // is reported as its simple class name, its toString text, and a string
                    // holding its cause and full stack trace.
                    if (exception is FlutterError) {
                        listOf(exception.code, exception.message, exception.details)
                    } else {
                        listOf(
                            exception::class.java.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
                        )
                    }
                }
                reply.reply(wrapped)
            }
            1 -> {
                val args = message as List<Any?>
                val factory = args[0] as MeteringPointFactory
                val xArg = args[1] as Double
                val yArg = args[2] as Double
                // This fourth list element is required only for kind 1, and a missing one throws
                // IndexOutOfBoundsException before the try.
                val sizeArg = args[3] as Double
                val x = xArg.toFloat()
                val y = yArg.toFloat()
                val size = sizeArg.toFloat()
                val wrapped: List<Any?> = try {
                    listOf(factory.createPoint(x, y, size))
                } catch (exception: Throwable) {
                    if (exception is FlutterError) {
                        listOf(exception.code, exception.message, exception.details)
                    } else {
                        listOf(
                            exception::class.java.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
                        )
                    }
                }
                reply.reply(wrapped)
            }
            else -> {
                val args = message as List<Any?>
                val selector = args[0] as ResolutionSelector
                val wrapped: List<Any?> = try {
                    // Only the single selector argument is read, and its field value is returned
                    // wrapped in a one-element list.
                    listOf(selector.a)
                } catch (exception: Throwable) {
                    if (exception is FlutterError) {
                        listOf(exception.code, exception.message, exception.details)
                    } else {
                        listOf(
                            exception::class.java.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
                        )
                    }
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * Accepts only KmsAeadKey, so other BaseKey types fail the cast. The key URI goes into a
     * format proto, which becomes the params of a KmsAeadKeyProto whose bytes are the serialized
     * value. The version field is left at its default of 0, which parseKey requires. The material
     * kind is REMOTE, the output prefix type comes from the params' variant, and the id
     * requirement is carried over.
     */
    @Throws(GeneralSecurityException::class)
    override fun serializeKey(proto: BaseKey): ProtoKey {
        val key = proto as KmsAeadKey
        val kmsAead = KmsAeadKeyProto.newBuilder()
        val innerProto = KmsAeadKeyFormatProto.newBuilder()
        val keyUri = key.params.keyUri
        // copyOnWrite has to run before writing through instance, so that the setter changes the
        // builder's own message and not one already shared with a built result.
        innerProto.copyOnWrite()
        KmsAeadKeyFormatProto.setKeyUri(innerProto.instance as KmsAeadKeyFormatProto, keyUri)
        val format = innerProto.build() as KmsAeadKeyFormatProto
        kmsAead.copyOnWrite()
        KmsAeadKeyProto.setParams(kmsAead.instance as KmsAeadKeyProto, format)
        return ProtoKey.create(
                "type.googleapis.com/google.crypto.tink.KmsAeadKey",
                (kmsAead.build() as KmsAeadKeyProto).toByteString(),
                KeyMaterialKind.REMOTE,
                KmsAeadPrefixes.toProto(key.params.variant),
                key.idRequirement)
    }

    /**
     * Produces a key template with the KmsAeadKey type URL, the bytes of a format proto holding
     * only the key URI as its value, and the prefix type derived from the variant. parseParameters
     * reads exactly these three fields back.
     */
    @Throws(GeneralSecurityException::class)
    override fun serializeParameters(proto: KeyParameters): ProtoParameters {
        val key = proto as KmsAeadParams
        val result = KeyTemplateProto.newBuilder()
        result.setTypeUrl("type.googleapis.com/google.crypto.tink.KmsAeadKey")
        val format = KmsAeadKeyFormatProto.newBuilder()
        val keyUri = key.keyUri
        format.copyOnWrite()
        KmsAeadKeyFormatProto.setKeyUri(format.instance as KmsAeadKeyFormatProto, keyUri)
        result.setValue((format.build() as KmsAeadKeyFormatProto).toByteString())
        result.setOutputPrefixType(KmsAeadPrefixes.toProto(key.variant))
        return ProtoParameters.create(result.build() as KeyTemplateProto)
    }

    /**
     * Dispatches on kind and not on the runtime type of keyProto, so a key that does not match
     * kind fails its cast with ClassCastException. Kinds 18 to 24 each expect one key type, and
     * any other kind falls through to the KMS envelope path at the end.
     */
    @Throws(GeneralSecurityException::class)
    override fun constructPrimitive(keyProto: BaseKey): Any? {
        when (kind) {
            18 -> {
                val proto = keyProto as LegacyKey
                val keyData = proto.serialization
                // The access check runs before any key bytes are read. The manager registered for
                // the serialized type URL then builds the inner AEAD from the raw value.
                LegacyKey.requireAccess(keyData)
                val keyId = keyData.idRequirement
                val manager = ManagerRegistry.global.getManager(AeadPrimitive::class.java, keyData.typeUrl)
                val keyValue = keyData.value
                val aead = manager.getPrimitive(keyValue) as AeadPrimitive
                val outputPrefixType = keyData.outputPrefix
                // Ordinals 2 and 4 both give the legacy prefix for keyId, ordinal 1 gives the tink
                // prefix, and ordinal 3 an empty prefix. Ordinal 0 or any ordinal above 4 throws,
                // so outputPrefix is always set before it is used.
                val outputPrefix: ByteArray
                // The prefix bytes depend on the ordinal of the output prefix type.
                when (outputPrefixType.ordinal) {
                    1 -> {
                        outputPrefix = PrefixUtil.tinkPrefix(keyId).toByteArray()
                    }
                    2 -> {
                        outputPrefix = PrefixUtil.legacyPrefix(keyId).toByteArray()
                    }
                    3 -> {
                        outputPrefix = PrefixUtil.EMPTY.toByteArray()
                    }
                    4 -> {
                        outputPrefix = PrefixUtil.legacyPrefix(keyId).toByteArray()
                    }
                    else -> {
                        throw GeneralSecurityException(
                                "unknown output prefix type " + outputPrefixType)
                    }
                }
                return CompositeAead(aead, outputPrefix)
            }
            19 -> {
                val proto = keyProto as CtrHmacKey
                // Two separate secrets are read: the AES key feeds the CTR cipher with the
                // configured IV size, and the HMAC key feeds the PRF.
                val keyValue: ByteArray = proto.aesKey.secret.toByteArray()
                val aesParams = proto.params
                val cipher = CtrCipher(aesParams.ivSize, keyValue)
                // The algorithm name is "HMAC" joined to the hash type's string form, e.g. a hash
                // type printing as SHA256 gives "HMACSHA256".
                val macAlgo = "HMAC" + aesParams.hashType
                val macKeyValue: ByteArray = proto.hmacKey.secret.toByteArray()
                val prf = HmacPrf(macAlgo, SecretKeySpec(macKeyValue, "HMAC"))
                // The same tag size goes to both PrfTagMac and EncryptThenMac, so they agree on
                // the tag length.
                val tagSize = aesParams.tagSize
                val mac = PrfTagMac(prf, tagSize)
                val outputPrefix = proto.outputPrefix.toByteArray()
                return EncryptThenMac(cipher, mac, tagSize, outputPrefix)
            }
            20 -> {
                val proto = keyProto as EaxKey
                // Construction is refused with GeneralSecurityException whenever
                // ErrorFormatter.isFipsCompatible(1) returns false.
                if (!ErrorFormatter.isFipsCompatible(1)) {
                    throw GeneralSecurityException("Can not use AES-EAX in FIPS-mode.")
                }
                val eaxParams = proto.params
                // Only a 16-byte tag passes, e.g. a tag size of 12 throws with 12 in the message.
                // The IV size is passed on without a check.
                if (eaxParams.tagSize != 16) {
                    throw GeneralSecurityException(
                            "AesEaxJce only supports 16 byte tag size, not " + eaxParams.tagSize)
                }
                val keyValue: ByteArray = proto.keyBytes.secret.toByteArray()
                val ivSize = eaxParams.ivSize
                val outputPrefix = proto.outputPrefix.toByteArray()
                return EaxCipher(ivSize, keyValue, outputPrefix)
            }
            21 -> {
                val proto = keyProto as FixedGcmKey
                val gcmParams = proto.params
                val ivSize = gcmParams.ivSize
                val tagSize = gcmParams.tagSize
                // Both sizes are checked before any key bytes are read, so IV size 12 with tag
                // size 16 is the only accepted pair.
                if (ivSize != 12) {
                    throw GeneralSecurityException("Expected IV Size 12, got " + gcmParams.ivSize)
                }
                if (tagSize != 16) {
                    throw GeneralSecurityException("Expected tag Size 16, got " + tagSize)
                }
                val keyValue: ByteArray = proto.keyBytes.secret.toByteArray()
                // Unlike the other branches, this passes the prefix object as it is, not converted
                // to a byte array.
                return CompositeAead(keyValue, proto.outputPrefix)
            }
            22 -> {
                val proto = keyProto as GcmSivKey

                val cipherFactory = CipherFactory(6)
                // The probe calls newCipher on CipherFactory itself and throws
                // IllegalStateException, not GeneralSecurityException, if that cipher is not
                // GCM-SIV. The cipherFactory instance is what GcmSivCipher receives.
                if (!GcmSivCipher.isGcmSiv(CipherFactory.newCipher())) {
                    throw IllegalStateException("Cipher does not implement AES GCM SIV.")
                }
                val keyValue: ByteArray = proto.keyBytes.secret.toByteArray()
                val outputPrefix = proto.outputPrefix.toByteArray()
                return GcmSivCipher(keyValue, outputPrefix, cipherFactory)
            }
            23 -> {
                val proto = keyProto as ProviderCipherKey
                // The first createCipher call is only a probe. If it throws
                // GeneralSecurityException, the key goes to a CompositeAead built with the value
                // 1. Otherwise a second createCipher call supplies the provider that
                // ProviderCipher is bound to.
                try {
                    ProviderCipher.createCipher()
                } catch (e: GeneralSecurityException) {
                    val keyValue: ByteArray = proto.keyBytes.secret.toByteArray()
                    val outputPrefix = proto.outputPrefix.toByteArray()
                    return CompositeAead(1, keyValue, outputPrefix)
                }

                val jceCipherSpi: Cipher = ProviderCipher.createCipher()
                val keyValue: ByteArray = proto.keyBytes.secret.toByteArray()
                val outputPrefix = proto.outputPrefix.toByteArray()
                return ProviderCipher(keyValue, outputPrefix, jceCipherSpi.provider)
            }
            24 -> {
                // The AEAD comes from the KMS client registered for the key URI, and the same URI
                // is passed to both the lookup and getAead. No key bytes are read from the key
                // object.
                val proto = keyProto as KmsAeadKey
                return CompositeAead(
                        KmsClientRegistry.get(proto.params.keyUri).getAead(proto.params.keyUri),
                        proto.outputPrefix.toByteArray())
            }
        }
        // This is reached for every kind not matched above. The KEK AEAD comes from the KMS client
        // for kekUri, and the DEK parameters are serialized and reparsed so that KmsEnvelopeAead
        // gets them as a KeyTemplateProto.
        val proto = keyProto as KmsEnvelopeKey
        val params = proto.params
        val kekUri = params.kekUri
        val dekParameters = params.dekParameters
        val kekAead = KmsClientRegistry.get(kekUri).getAead(kekUri)
        val keyFormat: KeyTemplateProto
        try {
            keyFormat = KeyTemplateProto.parseFrom(ParametersFormat.serialize(dekParameters),
                    ExtensionRegistryLite.getEmptyRegistry())
        } catch (e: InvalidProtocolBufferException) {
            // Malformed serialized DEK parameters surface as GeneralSecurityException, the
            // method's declared exception.
            throw GeneralSecurityException(e)
        }
        val envelopeAead = KmsEnvelopeAead(keyFormat, kekAead)

        return CompositeAead(
                envelopeAead, proto.outputPrefix.toByteArray())
    }

    /**
     * A wrong type URL throws IllegalArgumentException and not GeneralSecurityException. Only
     * version 0 is accepted, and that check throws GeneralSecurityException directly because the
     * catch handles only protobuf parse failures. The key URI and the variant derived from the
     * output prefix rebuild the params, and the id requirement is copied unchanged.
     */
    @Throws(GeneralSecurityException::class)
    override fun parseKey(key: ProtoKey): BaseKey {
        val typeUrl = key.typeUrl
        if (typeUrl != "type.googleapis.com/google.crypto.tink.KmsAeadKey") {
            throw IllegalArgumentException("Wrong type URL in call to LegacyKmsAeadProtoSerialization.parseKey")
        }
        try {
            val kmsAeadKey = KmsAeadKeyProto.parseFrom(
                key.value,
                ExtensionRegistryLite.getEmptyRegistry())
            if (kmsAeadKey.getVersion() != 0) {
                throw GeneralSecurityException("KmsAeadKey are only accepted with version 0, got " + kmsAeadKey)
            }
            val params = kmsAeadKey.getParams()
            val kmsKeyUri: String = params.getKeyUri()
            val variant = KmsAeadPrefixes.toVariant(key.outputPrefix)
            return KmsAeadKey.create(KmsAeadParams(kmsKeyUri, variant), key.idRequirement)
        } catch (e: InvalidProtocolBufferException) {
            throw GeneralSecurityException("Parsing KmsAeadKey failed: ", e)
        }
    }

    /**
     * Reverses serializeParameters: the type URL must match, the template value must parse as a
     * format proto, and the prefix type is mapped back to a variant. A wrong type URL throws
     * IllegalArgumentException, and a parse failure becomes GeneralSecurityException.
     */
    @Throws(GeneralSecurityException::class)
    override fun parseParameters(serialization: ProtoParameters): KeyParameters {
        val proto = serialization.template
        val typeUrl = proto.getTypeUrl()
        if (typeUrl != "type.googleapis.com/google.crypto.tink.KmsAeadKey") {
            throw IllegalArgumentException("Wrong type URL in call to LegacyKmsAeadProtoSerialization.parseParameters: "
                            + proto.getTypeUrl())
        }
        val keyFormat: KmsAeadKeyFormatProto
        try {
            keyFormat = KmsAeadKeyFormatProto.parseFrom(proto.getValue(),
                    ExtensionRegistryLite.getEmptyRegistry())
        } catch (e: InvalidProtocolBufferException) {
            throw GeneralSecurityException("Parsing KmsAeadKeyFormat failed: ", e)
        }
        return KmsAeadParams(keyFormat.getKeyUri(), KmsAeadPrefixes.toVariant(proto.getOutputPrefixType()))
    }

    /**
     * Static helpers that return one side of an Insets or cast to biometric types. The casts
     * target nullable types, so null passes through, while a non-null object of another type
     * throws ClassCastException.
     */
    companion object {
        @JvmStatic
        fun leftInset(insets: Insets) = insets.left

        @JvmStatic
        fun asBiometricManager(b_manager: Any?) = b_manager as BiometricManager?

        @JvmStatic
        fun asAuthenticationResult(result: Any?) = result as BiometricPrompt.AuthenticationResult?

        @JvmStatic
        fun biometricManagerClass(): Class<*> = BiometricManager::class.java

        @JvmStatic
        fun topInset(insets: Insets) = insets.top

        @JvmStatic
        fun rightInset(insets: Insets) = insets.right

        @JvmStatic
        fun bottomInset(insets: Insets) = insets.bottom
    }
}
