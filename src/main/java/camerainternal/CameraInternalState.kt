/*
 * Internal lifecycle states of a camera, kept per camera in the registry.
 */
package camerainternal

enum class CameraInternalState { CLOSED, CLOSING, RELEASED, PENDING_OPEN, RELEASING, OPENING, OPEN, CONFIGURED }
