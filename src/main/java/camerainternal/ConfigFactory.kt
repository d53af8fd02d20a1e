package camerainternal

import usecase.CaptureType

// Default configs by kind of use case; EMPTY has none.
open class ConfigFactory(private val configs: Map<CaptureType, UseCaseOptions>) {
    fun configFor(type: CaptureType) = configs[type]

    companion object {
        @JvmField
        val EMPTY = ConfigFactory(emptyMap())
    }
}
