package render

import android.graphics.Bitmap
import java.util.concurrent.Executor
import transport.Wrapper

// GL renderer stand-in: its GL work runs on the thread of the given executor; no GL context is made
open class GlRenderer(private val gl: Executor) {
    val config = CameraConfig()
    // The last frame drawn (fed by the host)
    @Volatile var frame: Bitmap? = null

    fun submit(task: Runnable, option: Wrapper) = gl.execute(task)
}
