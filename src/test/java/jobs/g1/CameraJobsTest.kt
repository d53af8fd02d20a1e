/*
 * Tests camera helpers that sit over Robolectric camera2 shadows and the camerainternal types. It
 * covers reading states and EXIF values out of a capture result, running capture callbacks on a
 * caller's executor, and resolving stream specs from supported combinations. It also covers
 * publishing camera state and deriving audio settings. Capture results are built through the
 * ShadowCaptureResult helper with only the keys a case needs, then wrapped with a fixed tag
 * bundle. Each test builds its own PluginHelper and checks its results directly.
 */
package jobs.g1

import android.graphics.ImageFormat.JPEG
import android.graphics.ImageFormat.PRIVATE
import android.graphics.ImageFormat.YUV_420_888
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.impl.CameraMetadataNative
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Rational
import android.util.Size
import androidx.lifecycle.MutableLiveData
import app.plugin.bridge.CameraError
import app.plugin.bridge.CameraState
import app.plugin.bridge.DynamicRange
import app.plugin.bridge.UseCaseInfo
import app.plugin.core.PluginHelper
import audiosettings.AudioSettings
import camera2.CombinationRegistry
import camera2.ConfigProvider
import camera2.SupportedCombinations
import cameradevice.StandInCaptureSession
import camerainternal.*
import executor.TaskExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCaptureResult
import recorder.AudioSpec
import sessioncompat.CaptureSessionInfo
import usecase.CaptureType
import util.ExifData

@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {
    /**
     * The tag bundle every wrapped result should report back.
     */
    private val tags = TagSet(mapOf("id" to 7))

    // The host's capture result, with the given values set.
    private fun metadata(vararg values: Pair<CaptureResult.Key<*>, Any>): PluginHelper {
        val result = ShadowCaptureResult.newCaptureResult()
        val shadow = Shadow.extract<ShadowCaptureResult>(result)
        @Suppress("UNCHECKED_CAST")
        for ((key, value) in values) shadow.set(key as CaptureResult.Key<Any>, value)
        return PluginHelper(tags, result, 0, false)
    }

    /**
     * Fills a new ExifData from the capture result and returns its attributes as a map.
     */
    private fun exif(helper: PluginHelper) = ExifData().also { helper.addCaptureMetadata(it) }.attributes.toMap()

    private val full = metadata(
        CaptureResult.CONTROL_AF_STATE to 4, CaptureResult.CONTROL_AE_STATE to 5, CaptureResult.CONTROL_AWB_STATE to 3,
        CaptureResult.FLASH_STATE to 3, CaptureResult.SENSOR_TIMESTAMP to 123L, CaptureResult.JPEG_ORIENTATION to 90,
        CaptureResult.SENSOR_EXPOSURE_TIME to 16_666_667L, CaptureResult.LENS_APERTURE to 1.8f,
        CaptureResult.SENSOR_SENSITIVITY to 400, CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST to 200,
        CaptureResult.LENS_FOCAL_LENGTH to 4.25f, CaptureResult.CONTROL_AWB_MODE to 0,
    )

    @Test
    fun g1CaptureResultMetadata() {
        // AF 4 reads as LOCKED_FOCUSED, AE 5 as SEARCHING and AWB 3 as LOCKED, and flash state 3
        // reports 4.
        assertEquals(listOf(AfState.LOCKED_FOCUSED, AeState.SEARCHING, AwbState.LOCKED, 4, 123L, tags),
            listOf(full.afState, full.aeState, full.awbState, full.flashMode, full.timestamp, full.tagBundle))
        val none = metadata()
        // captureResult returns the wrapped result itself.
        assertSame(none.secondary, none.captureResult)
        // With no keys, every state is UNKNOWN, the flash reports 1 and the timestamp is -1.
        assertEquals(listOf(AfState.UNKNOWN, AeState.UNKNOWN, AwbState.UNKNOWN, 1, -1L),
            listOf(none.afState, none.aeState, none.awbState, none.flashMode, none.timestamp))
        val undefined = metadata(CaptureResult.CONTROL_AF_STATE to 9, CaptureResult.FLASH_STATE to 7)
        // Values outside the known range fall back as if the keys were absent.
        assertEquals(listOf(AfState.UNKNOWN, 1), listOf(undefined.afState, undefined.flashMode))
    }

    @Test
    fun g2ExifFromCapture() {
        // Exposure of 16_666_667 ns becomes 0.016666667 s. ISO 400 with boost 200 gives 400 × 200
        // / 100 = 800. A focal length of 4.25 is written as 4250/1000, and 90° orientation as "6".
        assertEquals(mapOf("Flash" to "1", "Orientation" to "6", "ExposureTime" to "0.016666667", "FNumber" to "1.8",
            "SensitivityType" to "3", "PhotographicSensitivity" to "800", "FocalLength" to "4250/1000",
            "WhiteBalance" to "1"), exif(full))
        // Even an empty result writes a Flash value.
        assertEquals(mapOf("Flash" to "0"), exif(metadata()))
    }

    @Test
    fun g3CaptureRequestsOnExecutor() {
        val helper = PluginHelper(StandInCaptureSession(), CaptureSessionInfo(Handler(Looper.getMainLooper())))
        val queued = ArrayList<Runnable>()
        // Queues runnables without running them, so nothing reaches the callback until the test
        // runs the queue.
        val executor = TaskExecutor { queued.add(it) }
        val events = ArrayList<String>()
        val callback = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureStarted(s: CameraCaptureSession, r: CaptureRequest, t: Long, frame: Long) {
                events.add("started $frame")
            }

            override fun onCaptureSequenceCompleted(s: CameraCaptureSession, id: Int, frame: Long) {
                events.add("done $id")
            }
        }
        val request = CaptureRequest.Builder(CameraMetadataNative(), false, -1, "0", null).build()
        // Each call returns a new sequence id: 1, 2 and 3 in call order.
        val ids = listOf(helper.captureBurst(listOf(request, request), executor, callback),
            helper.setRepeatingBurst(listOf(request), executor, callback), helper.setRepeatingRequest(request, executor, callback))
        // Lets the session post its events on the main looper; they still wait in the executor's
        // queue.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2, 3), ids)
        assertEquals(emptyList<String>(), events)
        queued.forEach { it.run() }
        // The two-request burst reports frames 1 and 2 before completing. Frame numbers keep
        // counting across sequences, and each sequence completes after its own last frame.
        assertEquals(listOf("started 1", "started 2", "done 1", "started 3", "done 2", "started 4", "done 3"), events)
    }

    @Test
    fun g4StreamSpecs() {
        val big = Size(4000, 3000)
        val hd = Size(1920, 1080)
        val vga = Size(640, 480)
        val helper = PluginHelper(ConfigProvider())
        // Camera "0" lists the sizes for each format and a 60 fps limit for VGA.
        helper.secondary = CombinationRegistry(mapOf("0" to SupportedCombinations(hd, hd,
            mapOf(JPEG to big, PRIVATE to big, YUV_420_888 to big), mapOf(vga to 60))))
        // The preview is already attached with an HLG 10-bit stream at 30 fps.
        val preview = UseCaseInfo(CaptureType.PREVIEW, UseCaseOptions(mapOf(UseCaseSettings.INPUT_FORMAT_OPTION to PRIVATE)),
            StreamSpecInfo(hd, DynamicRange.HLG_10_BIT, Range(30, 30), null))
        val analysis = UseCaseInfo(CaptureType.IMAGE_ANALYSIS, UseCaseOptions(emptyMap()), null)
        // Resolves the new use case beside the attached one on a 4000×3000 sensor, for a target
        // range of 24–30 fps.
        fun resolve(new: UseCaseInfo?, attached: UseCaseInfo, id: String = "0") = helper.resolveStreamSpecs(0,
            CameraInfoView(id, Rect(0, 0, 4000, 3000), mapOf(YUV_420_888 to listOf(hd, vga, big))),
            ArrayList(listOfNotNull(new)), arrayListOf(attached), CameraSettings(emptyMap()), Range(24, 30), false)
        val result = resolve(analysis, preview)
        // YUV at its maximum does not fit beside the preview; sizes of the sensor's 4:3 ratio come first: VGA.
        val specs = result.specs.mapValues { it.value as StreamSpecInfo }
        // The preview keeps its size and dynamic range, and 60 comes from the VGA entry.
        assertEquals(listOf(vga, Range(24, 30), hd, DynamicRange.HLG_10_BIT, 60), listOf(specs[analysis]!!.resolution,
            specs[analysis]!!.frameRate, specs[preview]!!.resolution, specs[preview]!!.dynamicRange, result.frameRateLimit))
        // With no new use case, the frame rate limit stays Int.MAX_VALUE.
        assertEquals(Int.MAX_VALUE, resolve(null, preview).frameRateLimit)
        val errors = listOf({ resolve(analysis, preview, "9") }, { resolve(analysis, analysis) }).map {
            runCatching(it).exceptionOrNull()?.message
        }
        // An unknown camera id, or an attached use case without a stream spec, fails with these
        // messages.
        assertEquals(listOf("No such camera id in supported combination list: 9",
            "Attached stream spec cannot be null for already attached use cases."), errors)
    }

    @Test
    fun g5PublicCameraState() {
        val registry = CameraRegistry()
        val helper = PluginHelper(registry)
        val live = helper.secondary as MutableLiveData
        // OPENING publishes CameraState(2, null), and an identical second publish leaves the same
        // object in place.
        helper.publishCameraState(CameraInternalState.OPENING, null)
        val opening = live.value
        helper.publishCameraState(CameraInternalState.OPENING, null)
        assertSame(opening, live.value)
        assertEquals(CameraState(2, null), opening)
        // Another camera is recorded as closing before the next publish.
        registry.cameraStates["1"] = CameraStateEntry(CameraInternalState.CLOSING)
        // PENDING_OPEN while another camera is closing keeps the previous public state and drops
        // the error.
        helper.publishCameraState(CameraInternalState.PENDING_OPEN, CameraError(1))
        assertEquals(CameraState(2, null), live.value)
        // OPEN publishes state 5 with its error.
        helper.publishCameraState(CameraInternalState.OPEN, CameraError(8))
        assertEquals(CameraState(5, CameraError(8)), live.value)
    }

    @Test
    fun g9AudioSettings() {
        // All values auto: capture runs at 44100 and the 2:1 ratio halves it to 22050 for
        // encoding.
        val auto = PluginHelper(AudioSpec(-1, -1, -1, AudioSpec.SAMPLE_RATE_RANGE_AUTO), Rational(2, 1), 0, false)
        assertEquals(AudioSettings(5, 44100, 22050, 1, 2), auto.get())
        // The top of 8000–16000 is used for both rates when no ratio is given.
        val given = PluginHelper(AudioSpec(1, 4, 2, Range(8000, 16000)), null, 0, false)
        assertEquals(AudioSettings(1, 16000, 16000, 2, 4), given.get())
    }
}
