// Stand-in for the Flutter engine's second platform-views controller: the same work as
// PlatformViewsController.
package io.flutter.plugin.platform

import android.content.Context

class PlatformViewsController2(context: Context) : PlatformViewsController(context)
