/*
 * A capture stage identified only by an integer id.
 */
package camerainternal

class CaptureStage(val id: Int)
