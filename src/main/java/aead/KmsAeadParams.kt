package aead

import crypto.KeyParameters

// A key kept in a KMS under keyUri; TINK ciphertexts carry the key id prefix.
data class KmsAeadParams(val keyUri: String, val variant: Variant) : KeyParameters() {
    enum class Variant { TINK, NO_PREFIX }
}
