package executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object MainExecutors {
    // Runs each task on the main looper
    fun main(): Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}
