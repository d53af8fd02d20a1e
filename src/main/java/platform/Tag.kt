/*
 * Immutable name and value pair that, as a data class, compares by both fields.
 */
package platform

data class Tag(val name: String, val value: String)
