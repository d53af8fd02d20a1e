/*
 * Precondition helpers that throw IllegalArgumentException or IllegalStateException with the given
 * message.
 */
package work

object Checks {
    @JvmStatic
    fun checkArgument(message: String, ok: Boolean) = require(ok) { message }

    @JvmStatic
    fun checkState(message: String?, ok: Boolean) {
        if (!ok) throw IllegalStateException(message)
    }
}
