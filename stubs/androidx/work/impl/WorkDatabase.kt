// Stand-in for WorkManager's Room database: the requests enqueued under each unique name, in memory.
package androidx.work.impl

import work.WorkRequest

class WorkDatabase {
    val unique = HashMap<String, List<WorkRequest>>()
}
