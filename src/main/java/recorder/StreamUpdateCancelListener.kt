package recorder

import androidx.camera.core.impl.SessionConfig
import java.util.concurrent.atomic.AtomicBoolean

// Completer hook of a stream update: if it ended (cancelled) before any capture, drop the callback
class StreamUpdateCancelListener(
    private val completed: AtomicBoolean,
    private val builder: SessionConfig.Builder,
    private val callback: StreamUpdateCallback,
    kind: Int
) : Runnable {
    override fun run() {
        if (!completed.getAndSet(true)) builder.captureConfigBuilder.cameraCaptureCallbacks.remove(callback)
    }
}
