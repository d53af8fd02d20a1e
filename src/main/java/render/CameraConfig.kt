package render

import java.util.concurrent.atomic.AtomicBoolean
import pixel.OutputFormat

// Output config of a GL renderer, touched only on its thread once it is ready
class CameraConfig {
    val ready = AtomicBoolean(false)
    var thread: Thread? = null
    var format = OutputFormat.DEFAULT
    // The external texture the output program samples
    var target: Any? = null
    // Stand-in for the GL program: the format and texture it was last set up for
    var program: Pair<OutputFormat, Any?>? = null

    fun update(target: Any?) {
        program = format to target
    }
}
