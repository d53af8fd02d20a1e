package aead

import crypto.KeyParameters

// AES-GCM parameters: key size in bytes and variant.
data class AesParams(val keySize: Int, val variant: AesVariant) : KeyParameters()
