/*
 * A signal type, a mutable active flag and a one-method signal consumer.
 */
package signals

class Signal

class SignalState {
    var active = false
}

fun interface SignalSink {
    fun accept(signal: Signal)
}
