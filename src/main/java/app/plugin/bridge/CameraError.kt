package app.plugin.bridge

// Error of a camera state; code 8 closes the camera.
data class CameraError(@JvmField val code: Int)
