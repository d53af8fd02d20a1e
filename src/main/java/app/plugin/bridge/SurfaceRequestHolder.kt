package app.plugin.bridge

// A surface request; config tells whether it asks for YUV output
class SurfaceRequestHolder(val config: Config) {
    class Config(private val yuv: Boolean) {
        fun isEnabled() = yuv
    }
}
