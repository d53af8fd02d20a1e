package store

import collection.LookupMap

// Keys of pending work; callers lock on the store itself.
class Store {
    val pending = LookupMap()
}
