package shared

import camerainternal.CaptureStage
import capture.CaptureState

// Tracks one capture request: its state and its stages.
class WorkerTracker {
    @JvmField val state = CaptureState()
    @JvmField val stages = ArrayList<CaptureStage>()
}
