package platformviews

// Runs once the view has its new size.
fun interface ViewResizeCallback {
    fun run()
}
