/*
 * Size helpers: a rectangle's size, and area computed as Long, avoiding Int overflow.
 */
package util

import android.graphics.Rect
import android.util.Size

object SizeUtils {
    @JvmStatic
    fun toSize(rect: Rect) = Size(rect.width(), rect.height())
}

fun Size.area() = width.toLong() * height
