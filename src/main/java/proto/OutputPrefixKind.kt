package proto

// Ordinals are the proto enum numbers.
enum class OutputPrefixKind { UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY }
