package persistence

// Runs against an open SQLiteDatabase, given as input.
interface DatabaseFunction {
    fun apply(input: Any?): Any?
}
