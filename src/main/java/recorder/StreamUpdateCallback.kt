package recorder

import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.MutableTagBundle
import androidx.camera.core.impl.SessionConfig
import futures.FutureCompleter
import java.util.concurrent.atomic.AtomicBoolean

// Stream-update callback: the first capture tagged with the completer's hash completes it, then this
// callback leaves the builder
class StreamUpdateCallback(
    private val completed: AtomicBoolean,
    private val completer: FutureCompleter,
    private val builder: SessionConfig.Builder
) : CameraCaptureCallback() {
    override fun onCaptureCompleted(tags: MutableTagBundle) {
        if (tags.tagMap["androidx.camera.video.VideoCapture.streamUpdate"] == completer.hashCode() && !completed.getAndSet(true)) {
            completer.set(null)
            builder.captureConfigBuilder.cameraCaptureCallbacks.remove(this)
        }
    }
}
