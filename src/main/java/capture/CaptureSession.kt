package capture

import app.plugin.bridge.CaptureException
import audiosettings.FieldHolder
import java.util.ArrayDeque
import java.util.function.Consumer

// holder.fifth: the CaptureCallbacks of the requests.
class CaptureSession(@JvmField val holder: FieldHolder) {
    @JvmField val requestQueue = RequestQueue()

    // Requests wait here; each runs after the previous one's result or failure.
    class RequestQueue {
        val pending = ArrayDeque<Runnable>()

        fun processNext() {
            pending.poll()?.run()
        }
    }
}

class CaptureCallbacks(@JvmField val errorConsumer: Consumer<CaptureFailure>)

class CaptureFailure(val stageId: Int, val exception: CaptureException)

class CaptureState {
    @JvmField var aborted = false
}
