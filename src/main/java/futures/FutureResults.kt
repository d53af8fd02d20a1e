package futures

import listenable.Completion
import listenable.ResultValue

object FutureResults {
    fun immediate(values: List<*>): ResultValue = Completion().apply { complete(values) }

    // Follows the source; cancelling the wrapper leaves the source alone
    fun wrap(source: ResultValue): ResultValue = Completion().also { it.follow(source as Completion) }
}
