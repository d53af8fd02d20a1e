package work

import android.os.Trace

// Runs work operations inside a named trace section.
class Tracer {
    fun trace(label: String, block: Runnable) {
        Trace.beginSection(label)
        try {
            block.run()
        } finally {
            Trace.endSection()
        }
    }
}
