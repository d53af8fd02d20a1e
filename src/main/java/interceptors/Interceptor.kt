package interceptors

import java.security.GeneralSecurityException

// Encrypts a payload bound to a key handle.
interface Interceptor {
    @Throws(GeneralSecurityException::class)
    fun encryptPayload(keyHandle: Int, plaintext: ByteArray): ByteArray
}
