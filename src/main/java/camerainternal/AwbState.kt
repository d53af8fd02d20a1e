/*
 * Auto-white-balance states that a capture result can report.
 */
package camerainternal

enum class AwbState { UNKNOWN, INACTIVE, METERING, CONVERGED, LOCKED }
