package j0

import java.util.concurrent.Executor

object h_2 {
    // Runs each task on the calling thread
    fun k(): Executor = Executor { it.run() }
}
