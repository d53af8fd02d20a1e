package app.plugin.bridge

import camera.Closer

// A capture surface; once closed it is no longer handed out
class ManagedSurface : Closer {
    @Volatile var closed = false
        private set

    override fun close() {
        closed = true
    }
}
