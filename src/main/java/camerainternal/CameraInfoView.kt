package camerainternal

import android.graphics.Rect
import android.util.Size

// One camera's info: its id, sensor area and output sizes per image format.
class CameraInfoView(val cameraId: String, private val sensor: Rect?, val outputSizes: Map<Int, List<Size>>) {
    // Throws NullPointerException when the camera reports no sensor area.
    val sensorRect: Rect get() = sensor!!
}
