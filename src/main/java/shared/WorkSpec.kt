package shared

import java.util.UUID
import work.Constraints
import work.InputData

// One work item: worker, input, constraints, timing (ms) and backoff (policy 1 exponential, 2 linear).
class WorkSpec(val workerClassName: String) {
    var id = UUID.randomUUID().toString()
    @JvmField var input: InputData? = null
    @JvmField var constraints: Constraints? = null
    @JvmField var expedited = false
    @JvmField var outOfQuotaPolicy = 0
    @JvmField var intervalDuration = 0L
    @JvmField var flexDuration = 0L
    var initialDelay = 0L
    var backoffPolicy = 1
    var backoffDelay = 30000L

    companion object {
        const val TAG = "WorkSpec"
    }
}
