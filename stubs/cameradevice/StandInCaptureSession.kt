// Stand-in for a camera device's capture session: each submitted sequence is captured at once, its
// callbacks posted to the given handler (onCaptureStarted per request, then onCaptureSequenceCompleted).
package cameradevice

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.os.Handler
import android.os.SystemClock
import android.view.Surface

/**
 * Every capture call returns an increasing sequence id and posts its callbacks to the handler;
 * unlike Android, a null handler throws here instead of falling back to the current looper,
 * getDevice throws, and stopRepeating or abortCaptures change nothing.
 */
class StandInCaptureSession : CameraCaptureSession() {
    private var sequenceId = 0
    private var frame = 0L

    private fun submit(requests: List<CaptureRequest>, callback: CaptureCallback?, handler: Handler?): Int {
        val id = ++sequenceId
        handler!!.post {
            for (r in requests) callback?.onCaptureStarted(this, r, SystemClock.elapsedRealtimeNanos(), ++frame)
            callback?.onCaptureSequenceCompleted(this, id, frame)
        }
        return id
    }

    override fun capture(r: CaptureRequest, c: CaptureCallback?, h: Handler?) = submit(listOf(r), c, h)
    override fun captureBurst(rs: List<CaptureRequest>, c: CaptureCallback?, h: Handler?) = submit(rs, c, h)
    override fun setRepeatingRequest(r: CaptureRequest, c: CaptureCallback?, h: Handler?) = submit(listOf(r), c, h)
    override fun setRepeatingBurst(rs: List<CaptureRequest>, c: CaptureCallback?, h: Handler?) = submit(rs, c, h)
    override fun getDevice() = throw UnsupportedOperationException()
    override fun prepare(surface: Surface) {}
    override fun prepare(maxCount: Int, surface: Surface) {}
    override fun tearDown(surface: Surface) {}
    override fun finalizeOutputConfigurations(configs: List<OutputConfiguration>) {}
    override fun stopRepeating() {}
    override fun abortCaptures() {}
    override fun isReprocessable() = false
    override fun getInputSurface() = null
    override fun close() {}
}
