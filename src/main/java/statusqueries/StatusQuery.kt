package statusqueries

import androidx.work.impl.WorkDatabase

// The work stored under one unique name.
class StatusQuery(kind: Int, private val name: String) {
    fun run(database: WorkDatabase) = database.unique[name].orEmpty()
}
