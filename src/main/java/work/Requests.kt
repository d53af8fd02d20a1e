/*
 * Work requests pair a WorkSpec with tags; each builder turns the state it inherits from
 * WorkRequestBuilder into a one-time or periodic request.
 */
package work

import app.channel.WorkRequestBuilder
import shared.WorkSpec

/**
 * Neither subclass adds members, so only the type tells them apart.
 */
abstract class WorkRequest(val workSpec: WorkSpec, val tags: Set<String>)

class OneTimeRequest(workSpec: WorkSpec, tags: Set<String>) : WorkRequest(workSpec, tags)

class PeriodicRequest(workSpec: WorkSpec, tags: Set<String>) : WorkRequest(workSpec, tags)

class OneTimeRequestBuilder(worker: Class<*>) : WorkRequestBuilder(worker) {
    override fun build() = OneTimeRequest(workSpec, tags)
}

class PeriodicRequestBuilder(worker: Class<*>) : WorkRequestBuilder(worker) {
    override fun build() = PeriodicRequest(workSpec, tags)
}
