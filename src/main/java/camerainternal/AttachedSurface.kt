package camerainternal

import android.util.Range
import android.util.Size
import app.plugin.bridge.DynamicRange

// A surface already attached to the camera, as the combination query sees it.
class AttachedSurface(
    val surfaceSetup: SurfaceSetup, imageFormat: Int, val size: Size, val dynamicRange: DynamicRange,
    captureTypes: ArrayList<*>, val options: ImplementationOptions?, sessionType: Int, val frameRate: Range<*>,
    strictFrameRate: Boolean,
)
