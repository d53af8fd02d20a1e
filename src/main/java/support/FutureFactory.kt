package support

import listenable.Completion
import listenable.ResultValue

object FutureFactory {
    // Hands a new result to the task, which completes it
    fun create(task: (Completion) -> Any?): ResultValue = Completion().also { task(it) }
}
