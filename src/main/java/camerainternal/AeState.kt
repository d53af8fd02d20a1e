/*
 * Auto-exposure states that a capture result can report.
 */
package camerainternal

enum class AeState { UNKNOWN, INACTIVE, SEARCHING, CONVERGED, LOCKED, FLASH_REQUIRED }
