package transport

// Option of GlRenderer.submit
class Wrapper(kind: Int)
