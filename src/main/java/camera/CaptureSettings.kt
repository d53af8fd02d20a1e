/*
 * Capture options keyed by name. retrieveOption falls back to the given default when a key is
 * absent; for example, QUALITY missing with default 95 gives 95.
 */
package camera

class CaptureSettings(values: Map<String, Any>) {
    val options = Options(values)

    class Options(private val values: Map<String, Any>) {
        fun retrieveOption(key: String, default: Int): Any? = values[key] ?: default
    }

    companion object {
        const val QUALITY = "captureConfig.jpegQuality"
        const val ROTATION = "captureConfig.rotation"
    }
}
