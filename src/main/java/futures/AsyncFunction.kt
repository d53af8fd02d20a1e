package futures

import concurrent.ListenableResult

// An asynchronous transform step: the future of the result for the input.
fun interface AsyncFunction {
    fun apply(data: Any?): ListenableResult
}
