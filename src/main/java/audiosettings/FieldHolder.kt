package audiosettings

// Five slots, with a role per user: the audio-settings builder (source, capture rate, encode rate,
// channel count, format), a frame gate in first, capture callbacks in fifth.
class FieldHolder {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null
    @JvmField var fifth: Any? = null

    fun build() = AudioSettings(first as Int, second as Int, third as Int, fourth as Int, fifth as Int)
}
