package platformviews

// Creation parameters of a platform view.
class ViewCreationRequest(@JvmField val viewId: Int)
