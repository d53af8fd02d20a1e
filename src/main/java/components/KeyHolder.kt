/*
 * Holds one value, possibly null, which key() returns unchanged.
 */
package components

class KeyHolder(private val value: Any?) {
    fun key() = value
}
