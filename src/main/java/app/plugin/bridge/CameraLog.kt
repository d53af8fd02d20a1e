/*
 * Static helpers that write camera messages to android.util.Log at debug, warning or error level,
 * the last optionally with a throwable. It also builds an immutable one-item list.
 */
package app.plugin.bridge

import android.util.Log
import java.util.Collections

// Camera logging through android.util.Log.
object CameraLog {
    @JvmStatic
    fun logDebug(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun logWarning(tag: String, msg: String) = Log.w(tag, msg)

    @JvmStatic
    fun logError(tag: String, msg: String) = Log.e(tag, msg)

    @JvmStatic
    fun logFailure(tag: String, msg: String, t: Throwable?) = Log.e(tag, msg, t)

    @JvmStatic
    fun listOf(item: Any?): List<Any?> = Collections.singletonList(item)
}
