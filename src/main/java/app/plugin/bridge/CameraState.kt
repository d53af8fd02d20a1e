package app.plugin.bridge

// Public camera state: 1 pending open, 2 opening, 3 open, 4 closing, 5 closed.
data class CameraState(val type: Int, val error: CameraError?)
