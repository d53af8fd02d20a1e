package futures

import listenable.Completion

// A result that has already failed with the error
class Failure(kind: Int, error: Throwable) : Completion() {
    init {
        completeExceptionally(error)
    }
}
