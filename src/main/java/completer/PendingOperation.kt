package completer

// Work whose value completes a result
fun interface PendingOperation {
    fun call(): Any?
}
