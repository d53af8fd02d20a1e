package recorder

import android.view.Surface
import executor.TaskExecutor
import encoder.VideoEncoderImpl
import processing.VideoEncoderSession

// The recorder's state machine: its encoder, its recordings and its state, guarded by lock.
class RecordingController(@JvmField val executor: TaskExecutor) {
    @JvmField val lock = Any()
    @JvmField var state = RecorderState.CONFIGURING
    // 3: the pending recording was stopped before it could start.
    @JvmField var pendingState = 0
    @JvmField var pendingRecording: Recording? = null
    @JvmField var startingRecording: Recording? = null
    @JvmField var inProgressRecording: Recording? = null
    @JvmField var videoEncoderSession: VideoEncoderSession? = null
    @JvmField var videoEncoder: VideoEncoderImpl? = null
    @JvmField val encoderInfoHolder = InfoHolder()
    @JvmField var latestSurface: Surface? = null
    @JvmField var awaitingNewSurface = false
    @JvmField var pausePending = false
    // Id of the stream the encoder surface feeds; -1: none.
    var streamId = -1

    // Latest encoder input, for observers.
    class InfoHolder {
        @Volatile var value: Any? = null

        fun update(value: Any?) {
            this.value = value
        }
    }

    fun setState(state: RecorderState) {
        this.state = state
    }

    fun clearPendingState() {
        pendingState = 0
        setState(RecorderState.IDLING)
    }

    // The pending recording becomes the starting one; the state leaves pending (paused stays paused).
    fun makePendingRecordingActive(state: RecorderState): Recording {
        val recording = checkNotNull(pendingRecording)
        pendingRecording = null
        startingRecording = recording
        setState(if (state == RecorderState.PENDING_PAUSED) RecorderState.PAUSED else RecorderState.RECORDING)
        return recording
    }

    fun isPersistentRecordingInProgress() = inProgressRecording?.persistent == true

    // A restart (a persistent recording going on with a new encoder) posts no start event.
    fun startRecording(recording: Recording, restart: Boolean) {
        inProgressRecording = recording
        startingRecording = null
        if (!restart) recording.postEvent(SnapshotPair(recording.info, getRecordingStats()), false)
    }

    fun startPendingRecording(recording: Recording, pause: Boolean) {
        startRecording(recording, false)
        val encoder = videoEncoder!!
        encoder.start()
        if (pause) {
            encoder.pause()
            recording.postEvent(SnapshotPair(recording.info, getRecordingStats()), true)
        }
    }

    // error: 4 no valid data, 7 encoder error.
    fun finalizeRecording(recording: Recording, error: Int) {
        if (recording === inProgressRecording) inProgressRecording = null
        recording.error = error
    }

    fun updateStreamId(streamId: Int) {
        this.streamId = streamId
    }

    fun getRecordingStats() = RecordingStats(state)

    fun onSurfaceUpdated(surface: Surface?) {
        updateStreamId(surface?.hashCode() ?: -1)
    }

    companion object {
        const val RETRY_DELAY_MS = 500L
    }
}
