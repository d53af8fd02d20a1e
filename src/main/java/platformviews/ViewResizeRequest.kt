/*
 * Target width and height of one platform view, given by its view id.
 */
package platformviews

class ViewResizeRequest(@JvmField val viewId: Int, @JvmField val width: Double, @JvmField val height: Double)
