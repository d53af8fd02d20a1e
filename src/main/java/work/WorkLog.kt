/*
 * Logging facade; get returns the object itself, and warnings go to Log.w.
 */
package work

import android.util.Log

object WorkLog {
    @JvmStatic
    fun get() = this

    fun warning(tag: String, message: String) {
        Log.w(tag, message)
    }
}
