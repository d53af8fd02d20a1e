package camerainternal

// A config: options by key. The camera's config, and the base of the use-case configs.
open class CameraSettings(@JvmField val options: Map<String, Any?>) {
    fun retrieveOption(key: String, default: Any?) = if (key in options) options[key] else default

    companion object {
        const val CONFIG_FACTORY_OPTION = "useCaseConfigFactory"
    }
}
