/*
 * Holds the key bytes, copied into SecretBytes, its IV and tag sizes, and its output prefix.
 */
package aead

import bytes.ByteSequence
import keys.BaseKey

class FixedGcmKey(val params: IvTagParams, key: ByteArray, val outputPrefix: ByteSequence) : BaseKey() {
    val keyBytes = SecretBytes(key)
}
