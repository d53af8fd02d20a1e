package i0

// Performs a transform.
fun interface p_2 {
    fun h(data: Any?): o5.c_2
}
