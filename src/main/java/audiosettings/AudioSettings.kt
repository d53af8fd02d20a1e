/*
 * Audio recording settings as one value; PRESETS lists candidate sample rates in ascending order.
 */
package audiosettings

data class AudioSettings(val source: Int, val captureRate: Int, val encodeRate: Int, val channelCount: Int, val format: Int) {
    companion object {
        // Common sample rates, in Hz.
        @JvmField
        val PRESETS = listOf(8000, 11025, 16000, 22050, 24000, 32000, 44100, 48000)
    }
}
