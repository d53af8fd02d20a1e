package helpers

import android.util.Size
import camerainternal.CameraInfoView
import camerainternal.UseCaseSettings
import util.area

// A camera's output sizes for a config's format: those of the sensor's aspect ratio first, each
// group largest first.
class SupportedOutputSizes(private val camera: CameraInfoView, private val sensorSize: Size?) {
    fun getSupportedSizes(config: UseCaseSettings) = camera.outputSizes[config.inputFormat].orEmpty().sortedWith(
        compareBy({ sensorSize != null && it.width * sensorSize.height != it.height * sensorSize.width }, { -it.area() })
    )
}
