/*
 * Two sample rates for audio: the captured one and the encoded one.
 */
package audio

class AudioResolution(@JvmField val captureRate: Int, @JvmField val encodeRate: Int)
