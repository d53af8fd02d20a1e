package camera2

// White-balance mode (1 auto, 2 manual) to its EXIF WhiteBalance ordinal; -1 for any other.
object WhiteBalanceMapper {
    @JvmStatic
    fun ordinalOf(code: Int) = when (code) { 1 -> 0; 2 -> 1; else -> -1 }
}
