/*
 * A FutureCompleter subtype that adds no members of its own.
 */
package workinfo

import futures.FutureCompleter

class WorkInfoFuture : FutureCompleter()
