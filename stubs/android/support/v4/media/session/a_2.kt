// Stand-in for the support library's obfuscated math helper: k clamps a value into [min, max].
package android.support.v4.media.session

object a_2 {
    @JvmStatic
    fun k(value: Long, min: Long, max: Long) = value.coerceIn(min, max)
}
