package tracing

// A tag factory to run inside a trace section.
class TraceHolder(val factory: TraceWrapper)
