package format

import com.google.crypto.tink.config.internal.TinkFipsUtil.AlgorithmFipsCompatibility

object ErrorFormatter {
    // Level 1: an algorithm outside FIPS (refused in FIPS-only mode); 2: one that needs BoringCrypto there.
    fun isFipsCompatible(level: Int) = AlgorithmFipsCompatibility.values()[level - 1].isCompatible
}
