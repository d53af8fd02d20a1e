package daead

// AES-SIV parameters: key size in bytes (two AES keys) and variant.
data class AesSivParams(val keySize: Int, val variant: AesSivVariant)
