/*
 * Maps a stored ordinal back to Priority and throws on codes out of range.
 */
package priority

object PriorityCodes {
    fun fromInt(code: Int): Priority =
        Priority.values().getOrNull(code) ?: throw IllegalArgumentException("Unknown priority code $code")
}
