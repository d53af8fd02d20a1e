package futures

import completer.PendingOperation
import listenable.Completion
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

// Runs the operation once the delay has passed; its value completes the result
class DelayedTask(
    private val operation: PendingOperation,
    private val scheduler: ScheduledExecutorService,
    private val delayMillis: Long,
    kind: Int
) : (Completion) -> Any? {
    override fun invoke(result: Completion): Any? {
        scheduler.schedule({ result.resolve(operation::call) }, delayMillis, TimeUnit.MILLISECONDS)
        return "DelayedTask[$delayMillis ms]"
    }
}
