// Stand-in for the workmanager plugin's worker that runs a Dart task: stopEngine(result) completes its completer.
package dev.fluttercommunity.workmanager

import futures.FutureCompleter

class BackgroundWorker {
    var completer: FutureCompleter? = null

    fun stopEngine(result: Any) {
        completer?.set(result)
    }
}
