// Stand-in for the Flutter engine's view utilities: only the visitor that is asked of each view in a walk.
package io.flutter.util

import android.view.View

object ViewUtils {
    fun interface ViewVisitor {
        fun run(view: View): Boolean
    }
}
