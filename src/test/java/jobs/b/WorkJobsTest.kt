/*
 * Tests the work-scheduling side of PluginHelper inside a Robolectric application. It covers
 * building input data, enqueuing one-time and periodic work under each existing-work policy,
 * reading stored requests back through a status future, and the token bookkeeping over
 * StartStopTokens. Each test gets a new helper, because JUnit creates a new test object per
 * method. Within a test, the enqueue calls run in order and each assertion depends on what the
 * earlier calls stored under the same unique name.
 */
package jobs.b

import app.plugin.core.PluginHelper
import messages.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import shared.WorkId
import tokens.StartStopTokens
import work.*
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class WorkJobsTest {
    private val helper = PluginHelper(RuntimeEnvironment.getApplication(), 19)

    /**
     * Blocks on the status future for a unique work name and casts the result to stored requests.
     * An unknown name yields an empty list, as the serial-executor test shows.
     */
    private fun stored(name: String) = helper.getWorkStatusFuture(name).get() as List<WorkRequest>

    @Test
    fun b1InputData() {
        // The task name is stored under the DART_TASK key, and each payload entry is stored under
        // its key prefixed with "payload_".
        val data = PluginHelper.buildInputData("task", mapOf("s" to "x", "i" to 1, "l" to listOf("a", 2, "b"), "b" to byteArrayOf(7)))
        assertEquals("task", data.values["dev.fluttercommunity.workmanager.DART_TASK"])
        assertEquals(1, data.values["payload_i"])
        // List entries that are not strings are dropped, so ["a", 2, "b"] becomes the array ["a",
        // "b"].
        assertArrayEquals(arrayOf("a", "b"), data.values["payload_l"] as Array<*>)
        // A primitive byte array comes back boxed as an Array of Byte.
        assertArrayEquals(arrayOf<Byte>(7), data.values["payload_b"] as Array<*>)
        // A value of unsupported type is rejected, and the message quotes the offending key.
        val e = assertThrows(IllegalArgumentException::class.java) { PluginHelper.buildInputData("t", mapOf("k" to Any())) }
        assertTrue(e.message!!.contains("'k'"))
        // An 11000-character value fails with IllegalStateException rather than
        // IllegalArgumentException, so the limit on the built data's size is checked apart from
        // the type check.
        assertThrows(IllegalStateException::class.java) { PluginHelper.buildInputData("t", mapOf("big" to "x".repeat(11000))) }
    }

    @Test
    fun b2OneTimeWork() {
        helper.enqueueOneTimeWork(OneTimeWorkData("one", "task", mapOf("n" to 5L, "z" to null), 60L,
            ConstraintsData(networkType = 1, requiresCharging = true), BackoffData(BackoffPolicy.LINEAR, 20000L), "tg",
            OutOfQuotaPolicy.DROP, ExistingWorkPolicy.REPLACE))
        val request = stored("one").single() as OneTimeRequest
        val spec = request.workSpec
        // The null entry "z" is left out entirely, and the Long 5 keeps its type.
        assertEquals(mapOf("dev.fluttercommunity.workmanager.DART_TASK" to "task", "payload_n" to 5L), spec.input!!.values)
        // The delay is given in seconds and stored in milliseconds: 60 becomes 60000.
        assertEquals(60000L, spec.initialDelay)
        assertEquals(Constraints(networkType = 1, charging = true), spec.constraints)
        // BackoffPolicy.LINEAR is stored as 2, and the backoff delay is kept as given in
        // milliseconds.
        assertEquals(2, spec.backoffPolicy)
        assertEquals(20000L, spec.backoffDelay)
        // With an OutOfQuotaPolicy given, the spec is marked expedited and DROP is stored as 2.
        assertTrue(spec.expedited)
        assertEquals(2, spec.outOfQuotaPolicy)
        // The BackgroundWorker class name is added beside the caller's own tag.
        assertEquals(setOf("dev.fluttercommunity.workmanager.BackgroundWorker", "tg"), request.tags)
        // keep leaves the first, append adds after it, replace drops both
        helper.enqueueOneTimeWork(OneTimeWorkData("one", "t2", existingWorkPolicy = ExistingWorkPolicy.KEEP))
        // Equality with the first request shows that KEEP stored nothing new.
        assertEquals(listOf(request), stored("one"))
        helper.enqueueOneTimeWork(OneTimeWorkData("one", "t3", existingWorkPolicy = ExistingWorkPolicy.APPEND))
        // The first input value is the task name, so this reads each chained request's task in
        // enqueue order.
        assertEquals(listOf("task", "t3"), stored("one").map { it.workSpec.input!!.values.values.first() })
        helper.enqueueOneTimeWork(OneTimeWorkData("one", "t4", existingWorkPolicy = ExistingWorkPolicy.REPLACE))
        assertEquals("t4", stored("one").single().workSpec.input!!.values.values.first())
        // The replacing request gave no constraints, so it carries the converter's defaults.
        assertEquals(converters.ConstraintConverter.DEFAULT_CONSTRAINTS, stored("one").single().workSpec.constraints)
    }

    @Test
    fun b3PeriodicWork() {
        helper.enqueuePeriodicWork(PeriodicWorkData("per", "task", 600L, flexIntervalSeconds = 1200L))
        val spec = (stored("per").single() as PeriodicRequest).workSpec
        // A 600 s interval (600000 ms) is raised to 900000 ms.
        assertEquals(900000L, spec.intervalDuration)
        // The flex of 1200 s exceeds the interval, so it is clamped down to the 900000 ms
        // interval.
        assertEquals(900000L, spec.flexDuration)
        // Both adjustments are logged, one line each.
        assertEquals(2, ShadowLog.getLogsForTag(shared.WorkSpec.TAG).size)
        // update keeps the stored id; keep leaves it as it is
        helper.enqueuePeriodicWork(PeriodicWorkData("per", "task", 3600L, flexIntervalSeconds = 10L))
        val updated = stored("per").single().workSpec
        assertEquals(spec.id, updated.id)
        // A 10 s flex is raised to 300000 ms.
        assertEquals(300000L, updated.flexDuration)
        helper.enqueuePeriodicWork(PeriodicWorkData("per", "t", 1800L, existingWorkPolicy = PeriodicExistingPolicy.KEEP))
        // KEEP left the 3600 s interval in place: 3600000 ms, not 1800000.
        assertEquals(3600000L, stored("per").single().workSpec.intervalDuration)
    }

    @Test
    fun b4StatusOnSerialExecutor() {
        val gate = CountDownLatch(1)
        val manager = helper.secondary as workimpl.WorkManagerImpl
        // Occupies the manager's serial executor until the latch opens, so any status query queued
        // there cannot run yet.
        manager.taskExecutor.serialExecutor.execute { gate.await() }
        val future = helper.getWorkStatusFuture("none")
        // The future is still pending, which shows the query runs on the serial executor rather
        // than on the calling thread.
        assertFalse(future.isDone)
        gate.countDown()
        assertEquals(emptyList<Any>(), future.get())
    }

    @Test
    fun b5Tokens() {
        val tokens = PluginHelper(StartStopTokens())
        val id = WorkId("spec", 0)
        assertFalse(tokens.hasWork(id))
        // The first call creates the token for the WorkId, and later calls return that same token.
        val token = tokens.getWorkInfo(id)
        assertSame(token, tokens.getWorkInfo(id))
        tokens.getWorkInfo(WorkId("spec", 1))
        assertTrue(tokens.hasWork(id))
        // Both generations of "spec" come back, and the null from findWork next shows getWorkSpecs
        // also took them out.
        assertEquals(2, tokens.getWorkSpecs("spec").size)
        assertNull(tokens.findWork(id))
        val again = tokens.getWorkInfo(id)
        // A new token exists again, and findWork returns exactly that one.
        assertSame(again, tokens.findWork(id))
        // findWork removed the token it returned.
        assertFalse(tokens.hasWork(id))
    }
}
