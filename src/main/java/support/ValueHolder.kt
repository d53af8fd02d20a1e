package support

import events.EventQuery
import priority.Priority
import render.GlRenderer

// Two roles: a capture pipeline's holder of its renderer, and the builder of an EventQuery.
class ValueHolder {
    var renderer: GlRenderer? = null
    private var source: String? = null
    lateinit var priority: Priority
    var extras: ByteArray? = null

    fun setSource(source: String?) {
        this.source = source
    }

    fun build() = EventQuery(source, priority, extras)
}
