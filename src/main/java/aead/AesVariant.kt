/*
 * Pairs each AES variant with the output prefix kind its ciphertexts carry; NO_PREFIX uses RAW.
 */
package aead

import proto.OutputPrefixKind

enum class AesVariant(val prefix: OutputPrefixKind) {
    TINK(OutputPrefixKind.TINK), CRUNCHY(OutputPrefixKind.CRUNCHY), NO_PREFIX(OutputPrefixKind.RAW)
}
