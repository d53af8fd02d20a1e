package crypto

import java.security.GeneralSecurityException
import java.util.concurrent.CopyOnWriteArrayList

// A client of one KMS: the AEAD of a remote key, addressed by its URI.
interface KmsClient {
    fun doesSupport(keyUri: String): Boolean

    fun getAead(keyUri: String): AeadPrimitive
}

// The KMS clients the host has added; the newest one that supports a URI serves it.
object KmsClientRegistry {
    private val clients = CopyOnWriteArrayList<KmsClient>()

    fun add(client: KmsClient) {
        clients.add(client)
    }

    fun get(keyUri: String) = clients.lastOrNull { it.doesSupport(keyUri) }
        ?: throw GeneralSecurityException("No KMS client does support: $keyUri")
}
