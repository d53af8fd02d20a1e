// Stand-in for the Flutter engine's platform-views accessibility delegate.
package io.flutter.plugin.platform

import android.view.View
import io.flutter.view.AccessibilityBridge

interface PlatformViewsAccessibilityDelegate {
    fun attachAccessibilityBridge(bridge: AccessibilityBridge)

    fun usesVirtualDisplay(viewId: Int): Boolean

    fun getPlatformViewById(viewId: Int): View?

    fun detachAccessibilityBridge()
}
