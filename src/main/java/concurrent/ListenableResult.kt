/*
 * A Completion subtype that FutureChain uses as its future type.
 */
package concurrent

import listenable.Completion

class ListenableResult : Completion()
