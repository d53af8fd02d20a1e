// Stand-in for the Flutter engine's holder of the accessibility bridge that platform views report to.
package io.flutter.plugin.platform

import io.flutter.view.AccessibilityBridge

class AccessibilityEventsDelegate {
    @JvmField var accessibilityBridge: AccessibilityBridge? = null
}
