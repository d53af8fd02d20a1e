package futures

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

// Completer of a future: set/setException complete it, cancel ends it; hooks then run on their executors.
open class FutureCompleter : CompletableFuture<Any?>() {
    fun set(value: Any?) = complete(value)

    fun setException(t: Throwable) = completeExceptionally(t)

    fun addListener(hook: Runnable, executor: Executor) {
        whenComplete { _, _ -> executor.execute(hook) }
    }
}
