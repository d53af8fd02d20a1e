/*
 * A frame rate limit together with a map of specs.
 */
package resolution

class ResolutionResult(val frameRateLimit: Int, val specs: Map<*, *>)
