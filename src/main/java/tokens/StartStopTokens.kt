package tokens

import shared.WorkId
import workimpl.WorkInfoRecord

// The start/stop token of each running work id; callers hold one lock around every use.
class StartStopTokens {
    @JvmField val tokens = HashMap<WorkId, WorkInfoRecord>()

    fun tokenFor(id: WorkId) = tokens.getOrPut(id) { WorkInfoRecord(id) }

    fun removeFor(id: WorkId) = tokens.remove(id)

    // Removes the tokens of every generation of the spec.
    fun removeAllFor(workSpecId: String) = tokens.keys.filter { it.workSpecId == workSpecId }.mapNotNull { tokens.remove(it) }
}
