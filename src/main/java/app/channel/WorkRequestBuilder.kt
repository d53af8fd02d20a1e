package app.channel

import shared.WorkSpec
import work.WorkRequest

// Builds a work request around a WorkSpec for the given worker class; the class name is its first tag.
abstract class WorkRequestBuilder(worker: Class<*>) {
    @JvmField val workSpec = WorkSpec(worker.name)
    @JvmField val tags = linkedSetOf(worker.name)

    fun setInitialDelay(seconds: Long): WorkRequestBuilder {
        workSpec.initialDelay = seconds * 1000
        return this
    }

    fun setBackoffCriteria(delayMillis: Long, type: Int) {
        workSpec.backoffPolicy = type
        workSpec.backoffDelay = delayMillis
    }

    abstract fun build(): WorkRequest
}
