package gating

import app.plugin.bridge.TaskRunnable
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer

// Delivers frames to sink on the executor until released; after that the fallback runs instead.
class FlowGate(private val executor: Executor, @JvmField val sink: Consumer<Any?>) {
    @JvmField val released = AtomicBoolean()

    fun submit(task: DelayedTask, fallback: TaskRunnable) {
        try {
            executor.execute { if (released.get()) fallback.run() else task.run() }
        } catch (e: RejectedExecutionException) {
            fallback.run()
        }
    }
}
