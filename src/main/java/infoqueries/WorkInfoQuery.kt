/*
 * Runs a StatusQuery against the given WorkDatabase each time call() is invoked.
 */
package infoqueries

import androidx.work.impl.WorkDatabase
import java.util.concurrent.Callable
import statusqueries.StatusQuery

class WorkInfoQuery(kind: Int, private val query: StatusQuery, private val database: WorkDatabase) : Callable<Any?> {
    override fun call() = query.run(database)
}
