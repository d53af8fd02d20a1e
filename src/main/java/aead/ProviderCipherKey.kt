package aead

import bytes.ByteSequence
import keys.BaseKey

// Key of the ChaCha20-Poly1305 AEAD.
class ProviderCipherKey(key: ByteArray, val outputPrefix: ByteSequence) : BaseKey() {
    val keyBytes = SecretBytes(key)
}
