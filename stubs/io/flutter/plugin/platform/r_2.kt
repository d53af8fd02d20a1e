// Stand-in for the Flutter engine's platform-views controller (obfuscated r_2): E makes and changes plain
// views kept by id; o tells the views drawn into a texture; q holds the accessibility bridge.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.view.f_2
import platformviews.PlatformViewCallbacks
import platformviews.ViewCreationRequest
import platformviews.ViewResizeCallback
import platformviews.ViewResizeRequest
import platformviews.ViewTouch

open class r_2(private val context: Context) {
    private val views = HashMap<Int, View>()
    private val textures = HashSet<Int>()
    private var texture = 0L
    @JvmField var z = false
    @JvmField val q = Bridge()
    @JvmField val E = Views(this)

    class Bridge {
        @JvmField var a: f_2? = null
    }

    fun o(viewId: Int) = viewId in textures

    fun r(viewId: Int): View? = views[viewId]

    fun w() {
        q.a = null
    }

    class Views(@JvmField val j: r_2) : PlatformViewCallbacks {
        override fun createForPlatformViewLayer(request: ViewCreationRequest) {
            j.views[request.viewId] = View(j.context)
        }

        override fun createForTextureLayer(request: ViewCreationRequest): Long {
            createForPlatformViewLayer(request)
            j.textures.add(request.viewId)
            return ++j.texture
        }

        override fun dispose(viewId: Int) {
            j.views.remove(viewId)
            j.textures.remove(viewId)
        }

        override fun offset(viewId: Int, top: Double, left: Double) {
            j.views[viewId]?.run { translationX = left.toFloat(); translationY = top.toFloat() }
        }

        override fun setDirection(viewId: Int, direction: Int) {
            j.views[viewId]?.layoutDirection = direction
        }

        override fun resize(request: ViewResizeRequest, callback: ViewResizeCallback) {
            j.views[request.viewId]?.layout(0, 0, request.width.toInt(), request.height.toInt())
            callback.run()
        }

        override fun clearFocus(viewId: Int) {
            j.views[viewId]?.clearFocus()
        }

        override fun onTouch(touch: ViewTouch) {
            j.views[touch.viewId]?.dispatchTouchEvent(touch.event)
        }

        override fun synchronizeToNativeViewHierarchy(visible: Boolean) {
            j.z = visible
        }
    }
}
