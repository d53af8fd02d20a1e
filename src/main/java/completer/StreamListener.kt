/*
 * A FutureCompleter subclass that is handed to StreamStarter.startAsync.
 */
package completer

import futures.FutureCompleter

class StreamListener : FutureCompleter()
