package x0

// Capture source; the stream-update handler ignores it
class l0_2
