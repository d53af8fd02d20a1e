/*
 * Holds the serial executor that enqueue operations are run on.
 */
package shared

import executors.SerialExecutor

class WorkerExecutor {
    @JvmField val serialExecutor = SerialExecutor()
}
