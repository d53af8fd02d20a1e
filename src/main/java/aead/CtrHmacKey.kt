/*
 * Holds a key's parameters, its aes and hmac secrets copied into SecretBytes, and its output
 * prefix.
 */
package aead

import bytes.ByteSequence
import keys.BaseKey

class CtrHmacKey(val params: CtrHmacParams, aesKey: ByteArray, hmacKey: ByteArray, val outputPrefix: ByteSequence) : BaseKey() {
    val aesKey = SecretBytes(aesKey)
    val hmacKey = SecretBytes(hmacKey)
}
