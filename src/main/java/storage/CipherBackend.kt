/*
 * Byte-array encryption contract; decrypt takes what encrypt produced.
 */
package storage

interface CipherBackend {
    fun encrypt(input: ByteArray): ByteArray

    fun decrypt(input: ByteArray): ByteArray
}
