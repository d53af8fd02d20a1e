/*
 * A KMS AEAD key with an optional id, whose output prefix follows from that id. Only create checks
 * that the id matches the variant; the constructor accepts any pair.
 */
package aead

import keys.BaseKey
import serialization.PrefixUtil
import java.security.GeneralSecurityException

data class KmsAeadKey(val params: KmsAeadParams, val idRequirement: Int?) : BaseKey() {
    /**
     * With no id, the prefix is PrefixUtil.EMPTY; otherwise it is the TINK prefix built from the
     * id.
     */
    val outputPrefix = if (idRequirement == null) PrefixUtil.EMPTY else PrefixUtil.tinkPrefix(idRequirement)

    companion object {
        // A TINK key needs an id, a NO_PREFIX key has none.
        @JvmStatic
        fun create(params: KmsAeadParams, idRequirement: Int?): KmsAeadKey {
            // For example, TINK with id 5 passes, while TINK with null or NO_PREFIX with 5 throws.
            if ((params.variant == KmsAeadParams.Variant.TINK) != (idRequirement != null)) {
                throw GeneralSecurityException("Id requirement does not match variant ${params.variant}")
            }
            return KmsAeadKey(params, idRequirement)
        }
    }
}
