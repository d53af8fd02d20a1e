// Stand-in for the Flutter engine's second platform-views controller (obfuscated q_2): the same work as
// r_2, reached through x and p.
package io.flutter.plugin.platform

import android.content.Context
import platformviews.PlatformViewCallbacks

class q_2(context: Context) : r_2(context) {
    @JvmField val x: PlatformViewCallbacks = E
    @JvmField val p = q
}
