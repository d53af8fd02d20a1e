package bytes

// Immutable bytes: key secrets and output prefixes.
class ByteSequence(bytes: ByteArray) {
    private val data = bytes.clone()

    fun toByteArray() = data.clone()
}
