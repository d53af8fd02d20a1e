/*
 * Use-case config with typed readers: a missing input format reads as PRIVATE, and a missing
 * stream use case reads as DEFAULT.
 */
package camerainternal

import android.graphics.ImageFormat

// A use case's own config.
open class UseCaseOptions(options: Map<String, Any?>) : CameraSettings(options) {
    val inputFormat get() = retrieveOption(UseCaseSettings.INPUT_FORMAT_OPTION, ImageFormat.PRIVATE) as Int
    val streamUseCase get() = retrieveOption(UseCaseSettings.STREAM_USE_CASE_OPTION, SurfaceSetup.DEFAULT_STREAM_USE_CASE) as StreamUseCase
}
