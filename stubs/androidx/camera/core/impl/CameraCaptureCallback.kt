// Stand-in for CameraX's capture callback: told of each completed capture by the tags it carried.
package androidx.camera.core.impl

abstract class CameraCaptureCallback {
    abstract fun onCaptureCompleted(tags: MutableTagBundle)
}
