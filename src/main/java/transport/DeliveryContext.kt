package transport

import priority.Priority

// A transport context: the backend that delivers its events, their priority and the backend's extras.
class DeliveryContext(val backendName: String?, val priority: Priority, val extras: ByteArray?) {
    class Builder {
        private var backendName: String? = null
        lateinit var priority: Priority
        var extras: ByteArray? = null

        fun setBackendName(name: String?) {
            backendName = name
        }

        fun build() = DeliveryContext(backendName, priority, extras)
    }

    companion object {
        fun builder() = Builder()
    }
}
