package platformviews

// Platform-view commands.
interface PlatformViewCallbacks {
    fun createForPlatformViewLayer(request: ViewCreationRequest)

    // Returns the id of the texture that the view is drawn into.
    fun createForTextureLayer(request: ViewCreationRequest): Long

    fun dispose(viewId: Int)

    fun offset(viewId: Int, top: Double, left: Double)

    fun setDirection(viewId: Int, direction: Int)

    fun resize(request: ViewResizeRequest, callback: ViewResizeCallback)

    fun clearFocus(viewId: Int)

    fun onTouch(touch: ViewTouch)

    fun synchronizeToNativeViewHierarchy(visible: Boolean)
}
