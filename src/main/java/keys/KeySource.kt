package keys

// Key material, e.g. a key encrypted under a key-encryption key.
class KeySource(private val bytes: ByteArray) {
    fun material() = bytes
}
