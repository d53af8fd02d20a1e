/*
 * String helpers; builderOf returns a StringBuilder still open for further appends.
 */
package app.plugin.bridge

object Strings {
    @JvmStatic
    fun concat(a: String, b: String) = a + b

    @JvmStatic
    fun builderOf(a: String, b: String, c: String) = StringBuilder(a).append(b).append(c)
}
