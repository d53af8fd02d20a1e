/*
 * Runtime guards that throw IllegalStateException on oversized input data or on a call off the
 * main thread.
 */
package util

import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import work.InputData

object RuntimeChecks {
    // The data as a whole must fit in 10240 bytes once serialized.
    @JvmStatic
    fun validate(data: InputData) {
        val bytes = ByteArrayOutputStream()
        // Counts the entry count, each key and each serialized value; use closes, and so flushes,
        // the stream before the size is read.
        ObjectOutputStream(bytes).use { out ->
            out.writeInt(data.values.size)
            for ((key, value) in data.values) {
                out.writeUTF(key)
                out.writeObject(value)
            }
        }
        check(bytes.size() <= 10240) { "Data cannot occupy more than 10240 bytes when serialized" }
    }

    @JvmStatic
    fun checkMainThread() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
}
