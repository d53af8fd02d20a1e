package camerainternal

import android.util.Size
import util.area

// One camera's size classes for one image format: VGA, preview, record and maximum.
class SizeDefinition(private val preview: Size, private val record: Size, private val maximum: Size) {
    // 0 VGA, 1 PREVIEW, 2 RECORD, 3 MAXIMUM, 4 past the maximum.
    fun classOf(size: Size) = listOf(Size(640, 480), preview, record, maximum).count { size.area() > it.area() }
}
