package interop

import app.plugin.bridge.FocusCallback
import java.util.concurrent.Executor

// Camera focus control stand-in: action is the focus and metering request in force
class FocusHolder(val executor: Executor) {
    @Volatile var action: FocusCallback? = null
}
