package functions

// Work run by StreamRunnable; its result completes the listener.
fun interface Action {
    fun run(): Any?
}
