package example

import app.plugin.core.PluginHelper
import engine.DartMessenger
import java.nio.ByteBuffer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The README's example: the host's part of job A7. The engine stand-in delivers a text-input call,
// JSON-encoded as Dart sends it, to the channel that PluginHelper binds, and the reply is printed.
@RunWith(RobolectricTestRunner::class)
class TextInputExample {
    @Test
    fun run() {
        val messenger = DartMessenger()
        val plugin = PluginHelper(messenger, 6)
        val state = JSONObject(PluginHelper.buildEditingState("hello", 5, 5, -1, -1))
        val call = """{"method":"TextInput.setEditingState","args":$state}"""
        messenger.send("flutter/textinput", ByteBuffer.wrap(call.toByteArray())) {
            println("reply: " + Charsets.UTF_8.decode(it!!))
        }
        println("editing state: " + plugin.secondary)
    }
}
