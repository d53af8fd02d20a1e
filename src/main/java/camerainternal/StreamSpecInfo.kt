package camerainternal

import android.util.Range
import android.util.Size
import app.plugin.bridge.DynamicRange

// A resolved stream: its size, dynamic range and frame rate.
class StreamSpecInfo(
    val resolution: Size,
    @JvmField val dynamicRange: DynamicRange,
    val frameRate: Range<*>,
    @JvmField val implementationOptions: ImplementationOptions?,
) {
    companion object {
        @JvmField
        val FRAME_RATE_RANGE_UNSPECIFIED = Range(0, 0)
    }
}
