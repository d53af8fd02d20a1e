package work

// Input of a worker: key to String, Boolean, Int, Long, Float, Double, String[] or Byte[].
class InputData(val values: Map<String, Any?>)
