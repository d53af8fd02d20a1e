/*
 * Anything that can be closed; ManagedSurface implements it.
 */
package camera

interface Closer {
    fun close()
}
