/*
 * Throw IllegalStateException when a flag differs from expected or the current thread is wrong.
 */
package pixel

import java.util.concurrent.atomic.AtomicBoolean

object StateChecks {
    fun checkFlag(flag: AtomicBoolean, expected: Boolean) = check(flag.get() == expected) { "State is not $expected" }

    fun checkThread(thread: Thread) = check(Thread.currentThread() === thread) { "Not on thread ${thread.name}" }
}
