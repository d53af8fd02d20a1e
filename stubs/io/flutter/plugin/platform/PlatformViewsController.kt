// Stand-in for the Flutter engine's platform-views controller: its channel handler makes and changes plain
// views kept by id; usesVirtualDisplay tells the views drawn into a texture.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import platformviews.PlatformViewCallbacks
import platformviews.ViewCreationRequest
import platformviews.ViewResizeCallback
import platformviews.ViewResizeRequest
import platformviews.ViewTouch

/**
 * The channel handler edits a map of views by id; unlike the Flutter engine, each view is a bare
 * View from the given context, not one made by a registered factory, and texture layers get
 * counted ids with no texture behind them.
 */
open class PlatformViewsController(private val context: Context) {
    private val views = HashMap<Int, View>()
    private val textures = HashSet<Int>()
    private var texture = 0L
    @JvmField var synchronizeToNativeViewHierarchy = false
    @JvmField val accessibilityEventsDelegate = AccessibilityEventsDelegate()
    @JvmField val channelHandler = ChannelHandler(this)

    fun usesVirtualDisplay(viewId: Int) = viewId in textures

    fun getPlatformViewById(viewId: Int): View? = views[viewId]

    fun detachAccessibilityBridge() {
        accessibilityEventsDelegate.accessibilityBridge = null
    }

    class ChannelHandler(@JvmField val controller: PlatformViewsController) : PlatformViewCallbacks {
        override fun createForPlatformViewLayer(request: ViewCreationRequest) {
            controller.views[request.viewId] = View(controller.context)
        }

        override fun createForTextureLayer(request: ViewCreationRequest): Long {
            createForPlatformViewLayer(request)
            controller.textures.add(request.viewId)
            return ++controller.texture
        }

        override fun dispose(viewId: Int) {
            controller.views.remove(viewId)
            controller.textures.remove(viewId)
        }

        override fun offset(viewId: Int, top: Double, left: Double) {
            controller.views[viewId]?.run { translationX = left.toFloat(); translationY = top.toFloat() }
        }

        override fun setDirection(viewId: Int, direction: Int) {
            controller.views[viewId]?.layoutDirection = direction
        }

        override fun resize(request: ViewResizeRequest, callback: ViewResizeCallback) {
            controller.views[request.viewId]?.layout(0, 0, request.width.toInt(), request.height.toInt())
            callback.run()
        }

        override fun clearFocus(viewId: Int) {
            controller.views[viewId]?.clearFocus()
        }

        override fun onTouch(touch: ViewTouch) {
            controller.views[touch.viewId]?.dispatchTouchEvent(touch.event)
        }

        override fun synchronizeToNativeViewHierarchy(visible: Boolean) {
            controller.synchronizeToNativeViewHierarchy = visible
        }
    }
}
