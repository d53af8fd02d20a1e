// Stand-in for the workmanager plugin's worker that runs a Dart task: e(result) completes its completer h.
package dev.fluttercommunity.workmanager

import j1.i_2

class BackgroundWorker {
    var h: i_2? = null

    fun e(result: Any) {
        h?.set(result)
    }

    companion object j
}
