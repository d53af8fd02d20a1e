package futures

import concurrent.ListenableResult
import java.util.concurrent.Executor

object FutureChain {
    // The future's value or failure goes to the callback on the executor.
    @JvmStatic
    fun addCallback(future: ListenableResult, callback: ResultCallback, executor: Executor) {
        future.whenCompleteAsync({ value, t -> if (t == null) callback.onResult(value) else callback.onFailure(t) }, executor)
    }

    // Cancelling the returned future leaves the source running.
    @JvmStatic
    fun nonCancellationPropagating(future: ListenableResult) = ListenableResult().also { it.follow(future) }
}
