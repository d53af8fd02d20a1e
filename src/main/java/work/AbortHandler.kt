package work

import java.util.concurrent.atomic.AtomicBoolean

// Raises the abort flag once the listener ends (cancelled, or done).
class AbortHandler(private val aborted: AtomicBoolean, kind: Int) : Runnable {
    override fun run() = aborted.set(true)
}
