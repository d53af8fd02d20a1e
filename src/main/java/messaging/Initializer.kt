/*
 * Loads a list of events, possibly null, from an input value.
 */
package messaging

interface Initializer {
    fun loadEvents(input: Any?): List<Any?>
}
