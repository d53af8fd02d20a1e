package util

// EXIF attributes of a picture, as (tag, value) pairs.
class ExifData {
    @JvmField
    val attributes = ArrayList<Pair<String, String>>()

    fun setOrientationDegrees(degrees: Int) =
        setAttribute("Orientation", when (degrees) { 90 -> "6"; 180 -> "3"; 270 -> "8"; else -> "1" }, attributes)

    // Replaces the tag's value in the list; a null value removes the tag.
    fun setAttribute(tag: String, value: String?, into: ArrayList<Pair<String, String>>) {
        into.removeAll { it.first == tag }
        if (value != null) into.add(tag to value)
    }
}
