package listenable

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

// A future-like result, read with get()
interface ResultValue : Future<Any?>

// The ResultValue that a task completes
open class Completion : CompletableFuture<Any?>(), ResultValue {
    // Completes with what the work returns, or fails with what it throws
    fun resolve(work: () -> Any?) {
        try {
            complete(work())
        } catch (e: Exception) {
            completeExceptionally(e)
        }
    }
}
