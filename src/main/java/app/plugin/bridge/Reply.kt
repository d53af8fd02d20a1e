package app.plugin.bridge

// Sends a reply envelope: [result] or [code, message, details].
fun interface Reply {
    fun reply(reply: Any?)
}
