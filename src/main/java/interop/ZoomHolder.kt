package interop

import java.util.concurrent.Executor
import zoom.ZoomCallback

// Camera zoom control stand-in: zoom is the zoom request in force
class ZoomHolder(val executor: Executor) {
    @Volatile var zoom: ZoomCallback? = null
}
