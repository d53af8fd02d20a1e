/*
 * Wraps a camera2 CaptureCallback so that each event is posted to a TaskExecutor rather than run
 * on the thread that delivered it. Every argument passes through unchanged, and the order in which
 * the wrapped callback sees events depends on the executor.
 */
package camera2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCaptureSession.CaptureCallback
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.view.Surface
import executor.TaskExecutor

// Hands each capture callback on to the wrapped one, run on the executor.
class RequestListenerHolder(private val executor: TaskExecutor, private val callback: CaptureCallback) : CaptureCallback() {
    /**
     * Returns as soon as the task is queued; the wrapped onCaptureStarted runs later with the same
     * timestamp and frame number.
     */
    override fun onCaptureStarted(s: CameraCaptureSession, r: CaptureRequest, timestamp: Long, frame: Long) =
        executor.execute { callback.onCaptureStarted(s, r, timestamp, frame) }

    override fun onReadoutStarted(s: CameraCaptureSession, r: CaptureRequest, timestamp: Long, frame: Long) =
        executor.execute { callback.onReadoutStarted(s, r, timestamp, frame) }

    override fun onCaptureProgressed(s: CameraCaptureSession, r: CaptureRequest, partial: CaptureResult) =
        executor.execute { callback.onCaptureProgressed(s, r, partial) }

    /**
     * The TotalCaptureResult object is handed over as is; the delegate reads it only when the
     * executor runs the task.
     */
    override fun onCaptureCompleted(s: CameraCaptureSession, r: CaptureRequest, result: TotalCaptureResult) =
        executor.execute { callback.onCaptureCompleted(s, r, result) }

    override fun onCaptureFailed(s: CameraCaptureSession, r: CaptureRequest, failure: CaptureFailure) =
        executor.execute { callback.onCaptureFailed(s, r, failure) }

    override fun onCaptureSequenceCompleted(s: CameraCaptureSession, sequenceId: Int, frame: Long) =
        executor.execute { callback.onCaptureSequenceCompleted(s, sequenceId, frame) }

    /**
     * Aborted sequences carry no frame number, so only the sequence id is forwarded.
     */
    override fun onCaptureSequenceAborted(s: CameraCaptureSession, sequenceId: Int) =
        executor.execute { callback.onCaptureSequenceAborted(s, sequenceId) }

    /**
     * Forwards the target surface that lost its buffer along with the frame number.
     */
    override fun onCaptureBufferLost(s: CameraCaptureSession, r: CaptureRequest, target: Surface, frame: Long) =
        executor.execute { callback.onCaptureBufferLost(s, r, target, frame) }
}
