package interop

import eventstore.Event

// Rebuilds an event with more metadata.
class EventBuilder(metadata: Map<String?, String?>) {
    private val metadata = HashMap(metadata)

    fun addMetadata(name: String?, value: String?) {
        metadata[name] = value
    }

    fun build() = Event(metadata)
}
