/*
 * Holds only the key bytes and the output prefix; unlike the other keys, it has no parameter set.
 */
package aead

import bytes.ByteSequence
import keys.BaseKey

class GcmSivKey(key: ByteArray, val outputPrefix: ByteSequence) : BaseKey() {
    val keyBytes = SecretBytes(key)
}
