package g0

import java.util.concurrent.CopyOnWriteArrayList
import x0.h0

// Capture builder: the tags of the capture and its repeating stream-update callbacks
class g2_2 {
    val b = Builder()

    class Builder {
        val g = t1_2()
        val callbacks = CopyOnWriteArrayList<h0>()

        fun b(callback: h0) {
            callbacks.add(callback)
        }
    }
}
