// Stand-in for a KMS server and its client: holds one AES-256-GCM key per key URI (made on first
// use) and encrypts with it; serves the URIs that start with uriPrefix.
package kms

import com.google.crypto.tink.subtle.AesGcmJce
import com.google.crypto.tink.subtle.Random
import crypto.AeadPrimitive
import crypto.KmsClient
import subtle.CompositeAead
import java.util.concurrent.ConcurrentHashMap

class KmsServer(private val uriPrefix: String) : KmsClient {
    private val keys = ConcurrentHashMap<String, ByteArray>()

    override fun doesSupport(keyUri: String) = keyUri.startsWith(uriPrefix)

    override fun getAead(keyUri: String): AeadPrimitive =
        CompositeAead(AesGcmJce(keys.getOrPut(keyUri) { Random.randBytes(32) }), ByteArray(0))
}
