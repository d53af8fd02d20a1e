package workimpl

import work.PeriodicRequest

// Enqueues unique periodic work, or updates the stored one in place (keeping its id).
class UniqueEnqueueRunnable(
    private val manager: WorkManagerImpl,
    private val name: String,
    private val request: PeriodicRequest,
    kind: Int
) : Runnable {
    override fun run() {
        val stored = manager.workDatabase.unique
        stored[name]?.singleOrNull()?.let { request.workSpec.id = it.workSpec.id }
        stored[name] = listOf(request)
    }
}
