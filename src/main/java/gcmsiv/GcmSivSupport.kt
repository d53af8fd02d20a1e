package gcmsiv

import com.google.crypto.tink.config.internal.TinkFipsUtil.AlgorithmFipsCompatibility

object GcmSivSupport {
    val fipsStatus = AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS
}
