package futures

import listenable.Completion
import listenable.ResultValue

object FutureResults {
    fun immediate(values: List<*>): ResultValue = Completion().apply { complete(values) }

    // Follows the source; cancelling the wrapper leaves the source alone
    fun wrap(source: ResultValue): ResultValue = Completion().also { wrapper ->
        (source as Completion).whenComplete { value, error ->
            if (error == null) wrapper.complete(value) else wrapper.completeExceptionally(error)
        }
    }
}
