package transport

import eventstore.EventStore

// Holds the event stores: storage for deleting events, clientStore for recording dropped ones.
class Repository(val storage: EventStore, val clientStore: EventStore)
