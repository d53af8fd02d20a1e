package executor

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Range
import android.util.Rational
import audio.AudioResolution
import audiosettings.AudioSettings
import recorder.AudioSpec
import java.util.concurrent.ScheduledExecutorService
import kotlin.math.abs

object Executors {
    private val scheduler by lazy {
        java.util.concurrent.Executors.newSingleThreadScheduledExecutor { Thread(it, "camera-scheduler").apply { isDaemon = true } }
    }

    @JvmStatic
    fun scheduledExecutor(): ScheduledExecutorService = scheduler

    // An unspecified (-1) source is the camcorder microphone.
    @JvmStatic
    fun resolveAudioSource(spec: AudioSpec) = if (spec.source == -1) MediaRecorder.AudioSource.CAMCORDER else spec.source

    // An unspecified (-1) format is 16-bit PCM.
    @JvmStatic
    fun resolveAudioFormat(spec: AudioSpec) = if (spec.sourceFormat == -1) AudioFormat.ENCODING_PCM_16BIT else spec.sourceFormat

    // Captures at the rate nearest the target, in range, that the device records with the channel
    // count (the target if none); encodes at capture rate / captureToEncode.
    @JvmStatic
    fun resolveSampleRate(range: Range<Int>, targetRate: Int, channelCount: Int, audioSource: Int, captureToEncode: Rational?): AudioResolution {
        val channels = if (channelCount == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        val capture = (AudioSettings.PRESETS + targetRate)
            .filter { it in range && AudioRecord.getMinBufferSize(it, channels, AudioFormat.ENCODING_PCM_16BIT) > 0 }
            .minByOrNull { abs(it - targetRate) } ?: targetRate
        val encode = if (captureToEncode == null) capture else capture * captureToEncode.denominator / captureToEncode.numerator
        return AudioResolution(capture, encode)
    }
}
