package w3

// Sends a reply ([null] or [code, message, details]) to Dart.
fun interface e_2 {
    fun j(reply: Any?)
}
