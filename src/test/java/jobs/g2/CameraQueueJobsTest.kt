/*
 * Tests recorder encoder setup, a capture request queue and a dual-surface processing node.
 * Futures, callbacks and PluginHelper handlers all run on an inline executor, so every effect is
 * done before the next assertion. setUp wires a RecordingController and a failing-then-succeeding
 * encoder factory to a RecorderSession. It then attaches a PluginHelper callback to the configure
 * future. Later tests drive onResult and onFailure directly and check what reached the queue, the
 * callbacks or the log.
 */
package jobs.g2

import android.graphics.SurfaceTexture
import android.view.Surface
import app.plugin.bridge.CaptureException
import app.plugin.core.PluginHelper
import audiosettings.FieldHolder
import camerainternal.CaptureStage
import capture.CaptureCallbacks
import capture.CaptureFailure
import capture.CaptureSession
import encoder.SurfaceProvider
import encoder.VideoEncoderImpl
import executor.TaskExecutor
import futures.FutureChain
import gating.FlowGate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import processing.NodeState
import processing.ProcessingFrame
import processing.VideoEncoderSession
import recorder.RecorderSession
import recorder.RecorderState
import recorder.Recording
import recorder.RecordingController
import shared.WorkerTracker
import java.util.concurrent.CancellationException

@RunWith(RobolectricTestRunner::class)
class CameraQueueJobsTest {
    /**
     * Runs each task at once on the calling thread.
     */
    private val executor = TaskExecutor { it.run() }
    private val surface = Surface(SurfaceTexture(0))
    /**
     * The encoder always hands out the one surface, so identity checks can compare against it.
     */
    private val encoder = VideoEncoderImpl(SurfaceProvider { surface })

    // The recorder sets up its encoder; the device's factory fails `failures` times first.
    private fun setUp(state: RecorderState, pending: Recording?, failures: Int): RecorderSession {
        val recorder = RecordingController(executor)
        recorder.state = state
        recorder.pendingRecording = pending
        var left = failures
        // Throws while failures remain, then returns the shared encoder.
        val encoderSession = VideoEncoderSession { if (left-- > 0) throw IllegalStateException("no codec") else encoder }
        recorder.videoEncoderSession = encoderSession
        val session = RecorderSession(recorder, 1)
        FutureChain.addCallback(encoderSession.configure(), PluginHelper(encoderSession, session, 0, false), executor)
        return session
    }

    @Test
    fun g6EncoderSetup() {
        val idle = setUp(RecorderState.CONFIGURING, null, 0).recorder
        // Success moves CONFIGURING to IDLING and stores the encoder and surface, with the stream
        // id taken from the surface's hash code.
        assertEquals(RecorderState.IDLING, idle.state)
        assertSame(encoder, idle.videoEncoder)
        assertSame(surface, idle.latestSurface)
        assertSame(surface, idle.encoderInfoHolder.value)
        assertEquals(surface.hashCode(), idle.streamId)

        val recording = Recording(false)
        val paused = setUp(RecorderState.PENDING_PAUSED, recording, 0).recorder
        assertSame(recording, paused.inProgressRecording)
        // A pending paused recording starts in progress and paused, and the encoder ends in state
        // 2.
        assertEquals(RecorderState.PAUSED, paused.state)
        assertEquals(2, encoder.state)
        assertTrue(recording.paused)

        // One failure is retried after RETRY_DELAY_MS; a second one uses the retries up.
        val retried = setUp(RecorderState.CONFIGURING, null, 1)
        // One failure schedules a retry and counts it, and the retry succeeds.
        assertEquals(1, retried.retryCount)
        retried.retryFuture!!.get()
        assertEquals(RecorderState.IDLING, retried.recorder.state)
        val failed = setUp(RecorderState.PENDING_RECORDING, recording, 2)
        failed.retryFuture!!.get()
        assertEquals(RecorderState.ERROR, failed.recorder.state)
        // Two failures end in ERROR, and the pending recording receives error 7.
        assertEquals(7, recording.error)
    }

    @Test
    fun g7CaptureQueue() {
        val failures = ArrayList<CaptureFailure>()
        val session = CaptureSession(FieldHolder().apply { fifth = CaptureCallbacks { failures += it } })
        val tracker = WorkerTracker().apply { stages += CaptureStage(7) }
        // Kind 3 advances the session's request queue after each outcome of the tracked stage.
        val helper = PluginHelper(tracker, session, 3, false)
        var sent = 0
        repeat(4) { session.requestQueue.pending.add(Runnable { sent++ }) }
        // Each result or failure sends the next queued request, so three outcomes send 3 of the 4.
        helper.onResult(null)
        val lost = CaptureException("lost", null)
        // A CaptureException is reported as it is.
        helper.onFailure(lost)
        // Any other exception is wrapped with a fixed message and the stage id 7.
        helper.onFailure(IllegalStateException("closed"))
        assertEquals(3, sent)
        assertSame(lost, failures[0].exception)
        assertEquals(7, failures[1].stageId)
        assertEquals("Failed to submit capture request", failures[1].exception.message)
        assertTrue(failures[1].exception.cause is IllegalStateException)
        tracker.state.aborted = true
        // Once aborted, a failure is neither reported nor advances the queue.
        helper.onFailure(lost)
        assertEquals(2, failures.size)
        assertEquals(3, sent)
    }

    @Test
    fun g8DualSurfaceNode() {
        val delivered = ArrayList<Any?>()
        // Passes frames downstream until released is set.
        val gate = FlowGate(executor) { delivered += it }
        val helper = PluginHelper(NodeState(1), FieldHolder().apply { first = gate }, 15, false)
        val open = ProcessingFrame()
        helper.onResult(open)
        gate.released.set(true)
        val late = ProcessingFrame()
        helper.onResult(late)
        assertEquals(listOf(open), delivered)
        // The frame passed downstream stays open, while the one arriving after release is closed.
        assertEquals(listOf(false, true), listOf(open.closed, late.closed))
        helper.onFailure(CancellationException())
        // Cancellation is logged: NodeState(1) names the PREVIEW target, and NodeState(2) with no
        // holder reports the VideoCapture message.
        PluginHelper(NodeState(2), null, 15, false).onFailure(CancellationException())
        val logs = ShadowLog.getLogsForTag("DualSurfaceProcessorNode").map { it.msg }
        assertEquals(listOf("Downstream node failed to provide Surface. Target: PREVIEW",
            "Downstream VideoCapture failed to provide Surface."), logs)
    }
}
