package tasks

// A task that has fired or whose key is removed.
class PendingTask

interface RemovalHandler {
    fun removeKey(task: PendingTask): Any?
}

interface SignalHandler {
    fun onIntent(task: PendingTask)
}
