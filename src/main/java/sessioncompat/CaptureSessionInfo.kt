package sessioncompat

import android.os.Handler

// The handler a capture session runs its requests on.
class CaptureSessionInfo(@JvmField val handler: Handler)
