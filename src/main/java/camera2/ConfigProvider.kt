package camera2

import android.graphics.ImageFormat
import camerainternal.ConfigFactory
import camerainternal.UseCaseOptions
import camerainternal.UseCaseSettings
import usecase.CaptureType

// The use-case config factory: each kind's default input format.
class ConfigProvider : ConfigFactory(
    mapOf(
        CaptureType.IMAGE_CAPTURE to ImageFormat.JPEG,
        CaptureType.PREVIEW to ImageFormat.PRIVATE,
        CaptureType.IMAGE_ANALYSIS to ImageFormat.YUV_420_888,
        CaptureType.VIDEO_CAPTURE to ImageFormat.PRIVATE,
    ).mapValues { UseCaseOptions(mapOf(UseCaseSettings.INPUT_FORMAT_OPTION to it.value)) }
)
