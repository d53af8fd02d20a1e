// Stand-in for CameraX's executors: only the direct one.
package androidx.camera.core.impl.utils.executor

import java.util.concurrent.Executor

object CameraXExecutors {
    // Runs each task on the calling thread
    fun directExecutor(): Executor = Executor { it.run() }
}
