// Stand-in for the Flutter engine's platform-views accessibility delegate (obfuscated k_2).
package io.flutter.plugin.platform

import android.view.View
import io.flutter.view.f_2

interface k_2 {
    fun j(bridge: f_2)

    fun o(viewId: Int): Boolean

    fun r(viewId: Int): View?

    fun w()
}
