package recorder

import java.util.concurrent.ScheduledFuture

// Ordinals are what the recorder's switches use.
enum class RecorderState {
    CONFIGURING, PENDING_RECORDING, PENDING_PAUSED, IDLING, RECORDING, PAUSED, STOPPING, RESETTING, ERROR
}

// One recording: its latest status event and, once finalized, its error code (-1: open).
class Recording(val persistent: Boolean) {
    @JvmField val info = RecordingInfo()
    var status: SnapshotPair? = null
    var paused = false
    var error = -1

    fun postEvent(status: SnapshotPair, paused: Boolean) {
        this.status = status
        this.paused = paused
    }
}

class RecordingInfo

class RecordingStats(val state: RecorderState)

class SnapshotPair(val info: RecordingInfo, val stats: RecordingStats)

// Encoder events of one encoder session go to the recorder.
class EncoderCallback(val recorder: RecordingController)

// One encoder-setup attempt, retried up to maxRetries times.
class RecorderSession(@JvmField val recorder: RecordingController, @JvmField val maxRetries: Int) {
    @JvmField var retryCount = 0
    @JvmField var retryFuture: ScheduledFuture<*>? = null
}
