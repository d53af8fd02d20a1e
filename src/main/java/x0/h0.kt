package x0

import g0.g2_2
import g0.t1_2
import futures.FutureCompleter
import java.util.concurrent.atomic.AtomicBoolean

// Stream-update callback: the first capture tagged with the completer's hash completes it, then this
// callback leaves the builder
class h0(private val completed: AtomicBoolean, private val completer: FutureCompleter, private val builder: g2_2) {
    fun onCaptureCompleted(tags: t1_2) {
        if (tags.a["androidx.camera.video.VideoCapture.streamUpdate"] == completer.hashCode() && !completed.getAndSet(true)) {
            completer.set(null)
            builder.b.callbacks.remove(this)
        }
    }
}
