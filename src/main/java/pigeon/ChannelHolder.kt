package pigeon

import dev.fluttercommunity.workmanager.BackgroundWorker

// A pending Dart call: its outcome goes to callback; a worker's call also carries the worker.
class ChannelHolder(private val callback: (Result<Unit>) -> Unit) {
    lateinit var worker: BackgroundWorker

    fun onResult(result: Result<Unit>) = callback(result)
}
