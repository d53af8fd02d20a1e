/*
 * Converts method calls and replies between UTF-8 JSON text and the CallCodec types. On the way
 * in, nested JSON objects, arrays and JSON nulls become plain Kotlin maps, lists and nulls.
 */
package channels

import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject

// Calls are {"method": ..., "args": ...}; replies are [result] or [code, message, details], in UTF-8 JSON.
class JsonCallCodec private constructor() : CallCodec {
    companion object {
        @JvmField
        val INSTANCE = JsonCallCodec()
    }

    override fun decodeCall(buffer: ByteBuffer): MethodCallInfo {
        // Decodes from the buffer's position to its limit, which consumes the buffer.
        val call = JSONObject(Charsets.UTF_8.decode(buffer).toString())
        // A missing "method" key throws JSONException, while a missing "args" key gives null
        // through opt.
        return MethodCallInfo(call.getString("method"), plain(call.opt("args")))
    }

    override fun encodeSuccess(result: Any?) = bytes(JSONArray().put(JSONObject.wrap(result)))

    override fun encodeError(code: String, message: String?, details: Any?) =
        bytes(JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)))

    private fun bytes(json: JSONArray) = ByteBuffer.wrap(json.toString().toByteArray())

    /**
     * Recurses so handlers never see org.json types; for example {"a":[1,null]} becomes mapOf("a"
     * to listOf(1, null)).
     */
    private fun plain(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> List(value.length()) { plain(value.get(it)) }
        else -> value
    }
}
