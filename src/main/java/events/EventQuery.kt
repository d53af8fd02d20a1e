package events

import priority.Priority
import support.ValueHolder

// Selects the events of one transport context: backend name (source), priority and extras (payload).
class EventQuery(val source: String?, val priority: Priority, val payload: ByteArray?) {
    companion object {
        fun builder() = ValueHolder()
    }
}
