// Stand-in for CameraX's session configuration: only the builder of its repeating capture.
package androidx.camera.core.impl

class SessionConfig {
    class Builder {
        val captureConfigBuilder = CaptureConfig.Builder()
    }
}
