package h8

// Handles a Dart-to-native message.
interface c_2 {
    fun c(message: Any?, reply: w3.e_2)
}
