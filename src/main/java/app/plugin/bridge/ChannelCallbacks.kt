/*
 * Dispatches one method call to the owner's secondary by kind and answers through result exactly
 * once. The answer is success, notImplemented, or, for resize, a success sent later by the resize
 * callback.
 */
package app.plugin.bridge

import android.view.MotionEvent
import app.plugin.core.PluginHelper
import channels.CallHandler
import channels.MethodCallInfo
import platformviews.PlatformViewCallbacks
import platformviews.ReplyResult
import platformviews.ViewCreationRequest
import platformviews.ViewResizeRequest
import platformviews.ViewTouch

// Method calls of "flutter/textinput" (kind 21) and "flutter/platform_views_2" (kind 16). The target is
// the owner's secondary: the text-input editing state, or the PlatformViewCallbacks.
class ChannelCallbacks(private val kind: Int, private val owner: Any) : CallHandler {

    override fun onMethodCall(call: MethodCallInfo, result: ReplyResult) {
        val owner = owner as PluginHelper
        val args = call.arguments
        // Any kind other than 21 is handled as a platform-view call.
        if (kind == 21) {
            when (call.method) {
                "TextInput.setEditingState" -> owner.secondary = args
                "TextInput.clearClient" -> owner.secondary = null
                else -> return result.notImplemented()
            }
            // Both handled text-input methods reply null; unknown ones reply notImplemented and
            // leave the editing state alone.
            return result.success(null)
        }
        val views = owner.secondary as PlatformViewCallbacks
        val map = args as? Map<*, *>
        // Reads a numeric argument; a missing key or a non-number makes the cast throw.
        fun num(key: String) = map!![key] as Number
        // For example, {id: 7} gives 7, and an argument that is not a map gives 0.
        val id = if (map != null) num("id").toInt() else 0
        when (call.method) {
            // A hybrid view joins the platform-view layer; any other is drawn into a texture whose id is replied.
            "create" -> if (map!!["hybrid"] == true) {
                views.createForPlatformViewLayer(ViewCreationRequest(id))
            } else {
                // Returns early so that the texture id is the only reply.
                return result.success(views.createForTextureLayer(ViewCreationRequest(id)))
            }
            "dispose" -> views.dispose(id)
            "resize" -> return views.resize(ViewResizeRequest(id, num("width").toDouble(), num("height").toDouble())) {
                result.success(null)
            }
            "offset" -> views.offset(id, num("top").toDouble(), num("left").toDouble())
            "touch" -> views.onTouch(
                ViewTouch(id, MotionEvent.obtain(0, 0, num("action").toInt(), num("x").toFloat(), num("y").toFloat(), 0))
            )
            "setDirection" -> views.setDirection(id, num("direction").toInt())
            "clearFocus" -> views.clearFocus(id)
            "synchronizeToNativeViewHierarchy" -> views.synchronizeToNativeViewHierarchy(args as Boolean)
            else -> return result.notImplemented()
        }
        // Reached by every handled platform-view method except texture creation and resize.
        result.success(null)
    }
}
