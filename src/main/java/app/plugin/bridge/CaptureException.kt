/*
 * Checked exception for a failed capture; message and cause may be null.
 */
package app.plugin.bridge

class CaptureException(message: String?, cause: Throwable?) : Exception(message, cause)
