// Stand-in for androidx.lifecycle.Observer (the real one ships only in an AAR).
package androidx.lifecycle

fun interface Observer<T> {
    fun onChanged(value: T)
}
