/*
 * Identifies one generation of a work spec; equality compares both fields.
 */
package shared

data class WorkId(val workSpecId: String, val generation: Int)
