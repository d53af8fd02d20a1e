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

    // Completes as the source does; cancelling this leaves the source alone
    fun follow(source: CompletableFuture<*>) {
        source.whenComplete { value, error -> if (error == null) complete(value) else completeExceptionally(error) }
    }
}
