/*
 * Holds a ScheduledExecutorService for callers to schedule work on.
 */
package interop

import java.util.concurrent.ScheduledExecutorService

class PipelineHolder(val scheduler: ScheduledExecutorService)
