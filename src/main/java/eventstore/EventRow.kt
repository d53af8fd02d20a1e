package eventstore

import events.EventQuery
import interop.EventBuilder

// A loaded event with the query (transport context) it was loaded under.
class EventRow(val id: Long, val query: EventQuery, val event: Event)

class Event(val metadata: Map<String?, String?>) {
    fun toBuilder() = EventBuilder(metadata)
}

data class MetadataEntry(val name: String?, val value: String?)
