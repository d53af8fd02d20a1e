package processing

// A processed frame; closing it releases it.
class ProcessingFrame {
    var closed = false

    fun close() {
        closed = true
    }
}

// targets: bit set of the node's outputs (2 = video).
class NodeState(@JvmField val targets: Int)
