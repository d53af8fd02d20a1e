// Stand-in for the Flutter engine's accessibility bridge; only passed around.
package io.flutter.view

class AccessibilityBridge
