package h8

// Receives Dart's answer to a native call.
interface b_2 {
    fun j(reply: Any?)
}
