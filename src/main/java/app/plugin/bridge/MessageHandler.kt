package app.plugin.bridge

// Handles one decoded message (its argument list) and answers once through reply.
interface MessageHandler {
    fun onMessage(message: Any?, reply: Reply)
}
