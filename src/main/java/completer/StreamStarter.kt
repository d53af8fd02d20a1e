/*
 * Starts work that reports through the StreamListener and returns an object.
 */
package completer

interface StreamStarter {
    fun startAsync(listener: StreamListener): Any
}
