/*
 * Holds key secrets and the plain parameter sets that the AEAD keys carry.
 */
package aead

import bytes.ByteSequence
import crypto.KeyParameters

// Secret key bytes of a key.
class SecretBytes(key: ByteArray) {
    /**
     * ByteSequence clones the array, so later writes to key leave the secret unchanged.
     */
    val secret = ByteSequence(key)
}

class IvTagParams(val ivSize: Int, val tagSize: Int)

class CtrHmacParams(val ivSize: Int, val hashType: String, val tagSize: Int)

class KmsEnvelopeParams(val kekUri: String, val dekParameters: KeyParameters)
