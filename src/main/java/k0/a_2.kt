package k0

// An asynchronous transform step.
interface a_2 {
    fun apply(data: Any?): o5.c_2
}
