package app.plugin.bridge

import camerainternal.CameraInfoView
import camerainternal.StreamSpecInfo
import camerainternal.UseCaseOptions
import camerainternal.UseCaseSettings
import usecase.CaptureType

// A camera use case; attachedStreamSpec is set once it is attached.
class UseCaseInfo(
    @JvmField val captureType: CaptureType,
    @JvmField val currentConfig: UseCaseOptions,
    @JvmField val attachedStreamSpec: StreamSpecInfo?,
) {
    val attachedSurfaceResolution get() = attachedStreamSpec?.resolution

    // Later wins: the default config, the use case's own options, then the extended config.
    fun mergeConfigs(camera: CameraInfoView, extendedConfig: UseCaseOptions?, defaultConfig: UseCaseOptions?) =
        UseCaseSettings(defaultConfig?.options.orEmpty() + currentConfig.options + extendedConfig?.options.orEmpty())
}
