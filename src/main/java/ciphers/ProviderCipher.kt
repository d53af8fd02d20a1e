package ciphers

import subtle.CompositeAead
import java.security.Provider
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// ChaCha20-Poly1305 from a JCE provider; same format as the plain-Java fallback CompositeAead(1, ...).
class ProviderCipher(key: ByteArray, prefix: ByteArray, provider: Provider) : CompositeAead(
    NonceAead(SecretKeySpec(key, "ChaCha20"), { Cipher.getInstance("ChaCha20-Poly1305", provider) }, ::IvParameterSpec), prefix) {
    companion object {
        // Throws NoSuchAlgorithmException when no provider has the cipher.
        @JvmStatic
        fun createCipher(): Cipher = Cipher.getInstance("ChaCha20-Poly1305")
    }
}
