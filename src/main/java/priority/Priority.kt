package priority

// Stored in the database as its ordinal.
enum class Priority { DEFAULT, VERY_LOW, HIGHEST }
