package interop

import completer.PendingOperation
import listenable.Completion
import listenable.ResultValue

// prepare() runs the capture; result() gives its outcome
class CaptureStep(private val capture: PendingOperation) {
    private val result = Completion()

    fun prepare() = result.resolve(capture::call)

    fun result(): ResultValue = result
}
