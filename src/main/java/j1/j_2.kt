package j1

interface j_2 {
    fun h(completer: i_2): Any?
}
