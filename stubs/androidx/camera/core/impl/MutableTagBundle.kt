// Stand-in for CameraX's mutable tag bundle: the tags of a capture by key.
package androidx.camera.core.impl

class MutableTagBundle {
    val tagMap = HashMap<String, Any?>()
}
