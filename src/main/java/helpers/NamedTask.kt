package helpers

import java.util.concurrent.Callable
import java.util.concurrent.Executor

// A query to run on an executor (see shared.Utils.asFuture); the label names it.
class NamedTask(@JvmField val executor: Executor, label: String, @JvmField val block: Callable<*>, kind: Int)
