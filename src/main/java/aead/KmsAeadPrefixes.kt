/*
 * Converts between the KMS AEAD variant and the proto output prefix kind: TINK maps to TINK and
 * NO_PREFIX maps to RAW. Any other proto kind is rejected with GeneralSecurityException.
 */
package aead

import aead.KmsAeadParams.Variant
import proto.OutputPrefixKind
import java.security.GeneralSecurityException

object KmsAeadPrefixes {
    fun toProto(variant: Variant) = if (variant == Variant.TINK) OutputPrefixKind.TINK else OutputPrefixKind.RAW

    fun toVariant(kind: OutputPrefixKind) = when (kind) {
        OutputPrefixKind.TINK -> Variant.TINK
        OutputPrefixKind.RAW -> Variant.NO_PREFIX
        else -> throw GeneralSecurityException("Unable to parse OutputPrefixType: $kind")
    }
}
