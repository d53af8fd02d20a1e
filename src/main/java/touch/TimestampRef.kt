package touch

// Timestamp of the MotionEvent to pop.
class TimestampRef(@JvmField val timestamp: Long)
