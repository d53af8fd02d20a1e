package processing

import android.view.Surface
import concurrent.ListenableResult
import encoder.SurfaceProvider
import encoder.VideoEncoderImpl
import recorder.EncoderCallback
import java.util.concurrent.Executor

// Sets up one video encoder from the device's factory; state 4: its input surface is ready, and
// readyFuture then completes with that surface.
class VideoEncoderSession(private val device: () -> VideoEncoderImpl) {
    @JvmField var videoEncoder: Any? = null
    @JvmField var state = 0
    @JvmField var surface: Surface? = null
    @JvmField var executor: Executor? = null
    @JvmField var callback: EncoderCallback? = null
    @JvmField val readyFuture = ListenableResult()

    // Completes with the created encoder (its EncoderInfo) or the creation failure.
    fun configure() = ListenableResult().also {
        it.resolve {
            val encoder = device()
            videoEncoder = encoder
            surface = (encoder.input as SurfaceProvider).provide() as Surface
            state = 4
            readyFuture.complete(surface)
            encoder
        }
    }
}
