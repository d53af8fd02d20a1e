/*
 * Looks up the device's camera ids, stores them in the shared CameraCore, then completes the
 * listener. Any exception, including a failed cast of the system service, completes the listener
 * with that error instead.
 */
package app.plugin.bridge

import android.content.Context
import android.hardware.camera2.CameraManager
import completer.StreamListener
import java.util.concurrent.Executor

// CameraX initialization: reads the cameras the device offers, then completes the listener
class InitTask(
    private val core: CameraCore,
    private val context: Context,
    executor: Executor,
    kind: Int,
    private val listener: StreamListener,
    startMillis: Long
) : Runnable {
    override fun run() {
        try {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Stored before listener.set, so anyone woken by completion reads the ids from the
            // volatile field.
            core.cameraIds = manager.cameraIdList.toList()
            listener.set(null)
        } catch (e: Exception) {
            // cameraIds stays as it was when the lookup fails.
            listener.setException(e)
        }
    }
}
