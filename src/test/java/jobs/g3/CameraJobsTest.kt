/*
 * Robolectric tests that build CallbackDispatcher objects from a case number, an executor or a
 * renderer plus collaborators, then check what apply, startAsync and updateFormat return and
 * change. Futures from apply are read directly or through cause, which unwraps a failure. Each
 * startAsync call returns a label and completes a StreamListener, sometimes only after another
 * executor or the main looper has run. Many cases pass the inline executor so that completion can
 * be checked straight after the call.
 */
package jobs.g3

import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraManager
import android.os.Looper
import androidx.camera.core.impl.MutableTagBundle
import androidx.camera.core.impl.SessionConfig
import androidx.camera.video.VideoCapture
import app.plugin.bridge.*
import app.webview.PigeonChannelHandler
import camera.CaptureHolder
import camera.CaptureSettings
import camera.SurfaceClosedException
import completer.PendingOperation
import completer.StreamListener
import functions.Action
import futures.FutureCompleter
import interop.*
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import listenable.ResultValue
import opengl.GlRendererAlt
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import pixel.OutputFormat
import plugin.ViewHolder
import render.GlRenderer
import support.ValueHolder
import zoom.ZoomCallback

@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {
    /**
     * Runs each task on the calling thread, so work handed to it finishes before the call returns;
     * that is what lets checks such as l16.isDone pass with no waiting.
     */
    private val inline = Executor { it.run() }
    /**
     * Renderer callback with every member left at its default; the tests only need a value to
     * pass.
     */
    private val render = object : RenderCallback {}

    /**
     * Gives null when the future succeeds and the underlying cause when get fails with
     * ExecutionException; any other exception from get reaches the test.
     */
    private fun cause(r: ResultValue) = try { r.get(); null } catch (e: ExecutionException) { e.cause }

    /**
     * Starts renderer setup and returns the listener, so callers can block on get() before
     * touching the renderer's frame or config.
     */
    private fun ready(r: GlRenderer) = StreamListener().also { CallbackDispatcher(r, render).startAsync(it) }

    @Test fun g10CaptureSessionSteps() {
        val surface = ManagedSurface()
        // The step's value comes back unchanged through the future, and the surface is expected to
        // be closed once it has run.
        assertEquals("jpeg", CallbackDispatcher(18, CaptureStep { "jpeg" }, surface).apply(null).get())
        assertTrue(surface.closed)
        // Runs on a scheduled executor, so the future is still pending right after apply and is
        // then awaited for up to 6 seconds.
        val delayed = CallbackDispatcher(20, PipelineHolder(Executors.newSingleThreadScheduledExecutor()), PendingOperation { "late" }).apply(null)
        assertFalse(delayed.isDone)
        assertEquals("late", delayed.get(6, TimeUnit.SECONDS))
        val open = CallbackDispatcher(22, SessionHolder(), arrayListOf(surface))
        assertEquals(listOf("s"), open.apply(listOf("s")).get())
        // The renderer is made ready before a 4x2 ARGB frame is set, giving the capture below a
        // picture to encode.
        val renderer = GlRenderer(inline).apply { ready(this).get(); frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888) }
        // The renderer is reached through ValueHolder, ViewHolder and PigeonChannelHandler; with
        // quality 80 and rotation 90 the result is expected to be a non-empty byte array.
        val picture = CallbackDispatcher(0, CaptureHolder(PigeonChannelHandler(0, ViewHolder(ValueHolder().also { it.renderer = renderer }))),
            arrayListOf(CaptureSettings(mapOf(CaptureSettings.QUALITY to 80, CaptureSettings.ROTATION to 90))))
        assertTrue((picture.apply(null).get() as ByteArray).isNotEmpty())
    }

    @Test fun g10Failures() {
        val closed = ManagedSurface()
        // An empty surface list fails the future with IllegalArgumentException instead of opening
        // a session.
        assertTrue(cause(CallbackDispatcher(22, SessionHolder(), arrayListOf<Any>()).apply(emptyList<Any>())) is IllegalArgumentException)
        // Of the two surfaces, the failure is expected to name the second one, the instance held
        // in closed.
        val e = cause(CallbackDispatcher(22, SessionHolder(), arrayListOf(ManagedSurface(), closed)).apply(listOf("s", null)))
        assertSame(closed, (e as SurfaceClosedException).surface)
        val noPipeline = CallbackDispatcher(0, CaptureHolder(PigeonChannelHandler(0, ViewHolder(null))), arrayListOf(CaptureSettings(emptyMap())))
        // With no value behind the ViewHolder, the future fails with this exact message.
        assertEquals("Failed to take picture: pipeline is not ready.", cause(noPipeline.apply(null))!!.message)
    }

    @Test fun g11AsyncStarts() {
        val app = RuntimeEnvironment.getApplication()
        // Registers camera "0" with the shadow CameraManager so that core.cameraIds reads back
        // exactly that id.
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val core = CameraCore(inline)
        val l0 = StreamListener()
        assertEquals("CameraX initInternal", CallbackDispatcher(0, core, app).startAsync(l0))
        l0.get()
        assertEquals(listOf("0"), core.cameraIds)
        val slot = AtomicReference<Any?>()
        val l2 = StreamListener()
        val request = SurfaceRequestHolder(SurfaceRequestHolder.Config(false))
        // The label embeds the request's hash code, and the listener itself is expected to be
        // stored into slot.
        assertEquals("SurfaceRequest-surface-recreation(${request.hashCode()})", CallbackDispatcher(2, request, slot).startAsync(l2))
        assertSame(l2, slot.get())
        val l9 = StreamListener()
        CallbackDispatcher(inline, Action { 42 }).startAsync(l9)
        assertEquals(42, l9.get())
        // Uses its own single thread, so setup is awaited for up to 5 seconds and must record a
        // thread other than the test's.
        val gl = GlRenderer(Executors.newSingleThreadExecutor())
        val l15 = StreamListener()
        assertEquals("Init GlRenderer", CallbackDispatcher(gl, render).startAsync(l15))
        l15.get(5, TimeUnit.SECONDS)
        assertNotSame(Thread.currentThread(), gl.config.thread)
        val alt = GlRendererAlt(inline)
        val l16 = StreamListener()
        CallbackDispatcher(alt, render).startAsync(l16)
        assertTrue(l16.isDone && alt.config.ready.get())
        val l19 = StreamListener()
        // The consumer runs each task at once, yet l19 stays pending until the main looper is
        // idled, so completion is posted to the main thread.
        val flash = AtomicReference<Any?>(Consumer<Runnable> { it.run() })
        CallbackDispatcher(19, PipelineHolder(Executors.newSingleThreadScheduledExecutor()), flash).startAsync(l19)
        assertFalse(l19.isDone)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(l19.isDone)
        val focus = FocusHolder(inline)
        val action = object : FocusCallback {}
        val l21 = StreamListener()
        // The callback object is expected to be stored as is, checked with identity rather than
        // equality.
        assertEquals("startFocusAndMetering", CallbackDispatcher(21, focus, action).startAsync(l21))
        assertTrue(l21.isDone && focus.action === action)
        val zoom = ZoomHolder(inline)
        val ratio = object : ZoomCallback {}
        val lz = StreamListener()
        assertEquals("setZoomRatio", CallbackDispatcher(22, zoom, ratio).startAsync(lz))
        assertTrue(lz.isDone && zoom.zoom === ratio)
    }

    @Test fun g12FormatChangesOnlyOnChange() {
        // Target 7 is expected to show up in the program chosen when the frame turns YUV.
        val renderer = GlRenderer(inline).apply { ready(this).get(); config.target = 7 }
        val yuv = CallbackDispatcher(0, renderer, SurfaceRequestHolder(SurfaceRequestHolder.Config(true)))
        yuv.updateFormat(FrameInfo(true))
        assertEquals(OutputFormat.YUV to 7, renderer.config.program)
        // Clearing the program and sending the same YUV frame again leaves it null, so the format
        // is applied only when it changes.
        renderer.config.program = null
        yuv.updateFormat(FrameInfo(true))
        assertNull(renderer.config.program)
        yuv.updateFormat(FrameInfo(false))
        assertEquals(OutputFormat.DEFAULT, renderer.config.format)
        // Called from a worker thread, updateFormat is expected to throw IllegalStateException,
        // which get wraps in ExecutionException.
        val off = Executors.newSingleThreadExecutor().submit { yuv.updateFormat(FrameInfo(true)) }
        assertTrue(try { off.get(); false } catch (e: ExecutionException) { e.cause is IllegalStateException })
    }

    @Test fun g13StreamUpdate() {
        val builder = SessionConfig.Builder()
        val completer = FutureCompleter()
        val label = PigeonChannelHandler(VideoCapture(), builder).attachCompleter(completer)
        // The label is the class name plus the completer's hash code in hex, e.g. 0x1f for hash
        // 31.
        assertEquals("androidx.camera.video.VideoCapture.streamUpdate[0x%x]".format(completer.hashCode()), label)
        val callback = builder.captureConfigBuilder.cameraCaptureCallbacks.single()
        // A bundle other than the builder's own does not complete the operation; the builder's
        // bundle completes it and removes the callback.
        callback.onCaptureCompleted(MutableTagBundle())
        assertFalse(completer.isDone)
        callback.onCaptureCompleted(builder.captureConfigBuilder.mutableTagBundle)
        assertTrue(completer.isDone && builder.captureConfigBuilder.cameraCaptureCallbacks.isEmpty())
        val cancelled = FutureCompleter()
        PigeonChannelHandler(VideoCapture(), builder).attachCompleter(cancelled)
        // Cancelling the completer also removes the callback from the builder.
        cancelled.cancel(true)
        assertTrue(builder.captureConfigBuilder.cameraCaptureCallbacks.isEmpty())
    }
}
