/*
 * Reads stabilization and dynamic range from a merged config, falling back to 0 and SDR when the
 * keys are absent. Also names the option keys shared by every config reader.
 */
package camerainternal

import app.plugin.bridge.DynamicRange

// A use case's merged config; the option keys of the use-case configs.
class UseCaseSettings(options: Map<String, Any?>) : UseCaseOptions(options) {
    // 2 = stabilization on.
    val stabilizationMode get() = retrieveOption(STABILIZATION_MODE_OPTION, 0) as Int
    /**
     * A missing key gives SDR, but a key present with a null value makes the cast throw.
     */
    val dynamicRange get() = retrieveOption(DYNAMIC_RANGE_OPTION, DynamicRange.SDR) as DynamicRange

    companion object {
        /**
         * Also read by UseCaseOptions.inputFormat and by ConfigProvider's default configs.
         */
        const val INPUT_FORMAT_OPTION = "inputFormat"
        const val STREAM_USE_CASE_OPTION = "streamUseCase"
        const val STABILIZATION_MODE_OPTION = "stabilizationMode"
        const val DYNAMIC_RANGE_OPTION = "dynamicRange"
        const val SESSION_TYPE_OPTION = "sessionType"
        const val TARGET_FRAME_RATE_OPTION = "targetFrameRate"
        const val STRICT_FRAME_RATE_OPTION = "strictFrameRate"
    }
}
