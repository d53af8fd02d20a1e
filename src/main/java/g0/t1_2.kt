package g0

// Tag bundle of a capture
class t1_2 {
    val a = HashMap<String, Any?>()
}
