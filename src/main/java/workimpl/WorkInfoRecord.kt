/*
 * Start/stop token for one work id, as kept in StartStopTokens.
 */
package workimpl

import shared.WorkId

class WorkInfoRecord(val id: WorkId)
