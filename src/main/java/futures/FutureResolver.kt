/*
 * Attaches a FutureCompleter for the implementation to complete, returning an object.
 */
package futures

interface FutureResolver {
    fun attachCompleter(completer: FutureCompleter): Any?
}
