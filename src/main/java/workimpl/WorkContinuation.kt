/*
 * Stores requests under a unique name in the database's unique map, merged with any stored ones by
 * policy, as a traced operation on the serial executor.
 */
package workimpl

import shared.Utils
import work.WorkRequest

// Enqueues requests under a unique name. Policy: 1 replace, 2 keep, 3 append, 4 append or replace.
class WorkContinuation(
    private val manager: WorkManagerImpl,
    private val name: String,
    private val policy: Int,
    private val requests: List<WorkRequest>,
    kind: Int
) {
    fun enqueue() = Utils.launchOperation(manager.configuration.tracer, "EnqueueRunnable_$name", manager.taskExecutor.serialExecutor) {
        val stored = manager.workDatabase.unique
        val old = stored[name].orEmpty()
        // Stored [A], new [B]: 1 gives [B]; 2 gives [A], or [B] if nothing is stored; 3, 4 and any
        // other value give [A, B].
        stored[name] = when (policy) {
            1 -> requests
            2 -> old.ifEmpty { requests }
            else -> old + requests
        }
    }
}
