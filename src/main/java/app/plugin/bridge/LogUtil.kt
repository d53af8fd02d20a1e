/*
 * Debug logging that delegates straight to CameraLog.logDebug.
 */
package app.plugin.bridge

object LogUtil {
    fun debug(tag: String, message: String) = CameraLog.logDebug(tag, message)
}
