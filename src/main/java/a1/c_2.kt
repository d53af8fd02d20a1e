package a1

import g0.g2_2
import java.util.concurrent.atomic.AtomicBoolean
import x0.h0

// Completer hook of a stream update: if it ended (cancelled) before any capture, drop the callback
class c_2(private val completed: AtomicBoolean, private val builder: g2_2, private val callback: h0, kind: Int) : Runnable {
    override fun run() {
        if (!completed.getAndSet(true)) builder.b.callbacks.remove(callback)
    }
}
