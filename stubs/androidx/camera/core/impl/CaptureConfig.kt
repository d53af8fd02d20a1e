// Stand-in for CameraX's capture configuration: only the builder's tags and capture callbacks.
package androidx.camera.core.impl

import java.util.concurrent.CopyOnWriteArrayList

class CaptureConfig {
    class Builder {
        val mutableTagBundle = MutableTagBundle()
        val cameraCaptureCallbacks = CopyOnWriteArrayList<CameraCaptureCallback>()

        fun addCameraCaptureCallback(callback: CameraCaptureCallback) {
            cameraCaptureCallbacks.add(callback)
        }
    }
}
