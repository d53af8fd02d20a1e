package recorder

import android.util.Range

// Requested audio; -1 (and SAMPLE_RATE_RANGE_AUTO) leave the value to the resolver.
class AudioSpec(
    @JvmField val source: Int,
    @JvmField val sourceFormat: Int,
    @JvmField val channelCount: Int,
    @JvmField val sampleRateRange: Range<Int>,
) {
    companion object {
        @JvmField
        val SAMPLE_RATE_RANGE_AUTO = Range(0, Int.MAX_VALUE)
    }
}
