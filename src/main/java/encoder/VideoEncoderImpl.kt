package encoder

interface EncoderInfo

fun interface SurfaceProvider {
    fun provide(): Any?
}

// The video encoder as the recorder drives it; the codec behind it is the device's, so this keeps
// only its run state (0 configured, 1 started, 2 paused).
class VideoEncoderImpl(@JvmField val input: Any) : EncoderInfo {
    var state = 0

    fun start() {
        state = 1
    }

    fun pause() {
        state = 2
    }
}
