/*
 * A touch MotionEvent addressed to one platform view by its id.
 */
package platformviews

import android.view.MotionEvent

class ViewTouch(@JvmField val viewId: Int, @JvmField val event: MotionEvent)
