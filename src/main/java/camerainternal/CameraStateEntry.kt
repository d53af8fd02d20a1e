/*
 * Mutable holder of one camera's internal state, updated in place.
 */
package camerainternal

class CameraStateEntry(@JvmField var state: CameraInternalState)
