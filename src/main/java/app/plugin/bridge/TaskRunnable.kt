package app.plugin.bridge

import processing.ProcessingFrame

// Kind 26: closes the frame that the gate did not deliver.
class TaskRunnable(kind: Int, private val arg: Any) : Runnable {
    override fun run() {
        (arg as ProcessingFrame).close()
    }
}
