package camerainternal

import android.graphics.ImageFormat

// A surface as the combination tables see it: its type (0 PRIV, 1 YUV, 2 JPEG, 3 RAW) and size class.
class SurfaceSetup(val type: Int, val sizeClass: Int) {
    companion object {
        @JvmField
        val DEFAULT_STREAM_USE_CASE = StreamUseCase.DEFAULT

        @JvmStatic
        fun typeOf(imageFormat: Int) = when (imageFormat) {
            ImageFormat.YUV_420_888 -> 1
            ImageFormat.JPEG -> 2
            ImageFormat.RAW_SENSOR -> 3
            else -> 0
        }
    }
}
