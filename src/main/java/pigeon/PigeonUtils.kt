package pigeon

import android.util.Log
import app.channel.FlutterError

object PigeonUtils {
    // [code, message, details], as the Kotlin handlers build it.
    @JvmStatic
    fun wrapError(e: Exception): ArrayList<Any?> = if (e is FlutterError) {
        arrayListOf(e.code, e.message, e.details)
    } else {
        arrayListOf(e.javaClass.simpleName, e.toString(), "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
    }
}
