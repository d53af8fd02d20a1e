package resolution

import android.util.Range
import app.plugin.bridge.UseCaseInfo
import camera2.ConfigProvider
import camerainternal.ConfigFactory
import camerainternal.UseCaseOptions
import camerainternal.UseCaseSettings
import usecase.CaptureType

object FrameRateUtil {
    // Each use case's extended config (the camera's factory) and default config (the provider's,
    // with the target frame rate when one is given).
    @JvmStatic
    fun resolveConfigs(useCases: ArrayList<*>, factory: ConfigFactory, provider: ConfigProvider, targetFrameRate: Range<*>?) =
        HashMap(useCases.associateWith {
            val type = (it as UseCaseInfo).captureType
            val defaults = provider.configFor(type)
            ConfigPair(factory.configFor(type), if (targetFrameRate == null) defaults else
                UseCaseOptions(defaults?.options.orEmpty() + (UseCaseSettings.TARGET_FRAME_RATE_OPTION to targetFrameRate)))
        })

    @JvmStatic
    fun isVideoCapture(useCase: UseCaseInfo) = useCase.captureType == CaptureType.VIDEO_CAPTURE
}
