/*
 * Exception that carries the closed surface along with its message.
 */
package camera

class SurfaceClosedException(message: String, val surface: Closer) : Exception(message)
