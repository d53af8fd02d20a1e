package app.plugin.bridge

import java.util.concurrent.Executor

// CameraX core: its executor runs initialization, which fills cameraIds
class CameraCore(val executor: Executor) {
    @Volatile var cameraIds: List<String>? = null
}
