/*
 * Robolectric tests for completers: a BackgroundWorker's future settled by Dart's reply,
 * completers attached by handler type, and async starts on a chosen executor. The helper gives a
 * new worker a fresh completer and links the worker into a ChannelHolder. A CallbackDispatcher
 * then delivers the reply, and the helper returns the future's value.
 */
package jobs.b

import app.channel.ChannelCodecHandler
import app.plugin.bridge.CallbackDispatcher
import app.webview.PigeonChannelHandler
import camera2.RequestCompleteListener
import completer.StreamListener
import functions.Action
import futures.FutureCompleter
import dev.fluttercommunity.workmanager.BackgroundWorker
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pigeon.ChannelHolder
import work.WorkFailure
import work.WorkRetry
import work.WorkSuccess
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class CompleterJobsTest {
    // The worker's completer, attached as PigeonChannelHandler type 8 does, after Dart answers with reply.
    private fun workerResult(reply: Any?): Any? {
        val worker = BackgroundWorker()
        val completer = FutureCompleter()
        // Type 8 stores the completer on the worker and returns null.
        assertNull(PigeonChannelHandler(8, worker).attachCompleter(completer))
        assertSame(completer, worker.completer)
        val holder = ChannelHolder {}
        holder.worker = worker
        // The reply reaches the worker through the holder and completes the future that get reads
        // below.
        CallbackDispatcher(0, holder, "chan").onChannelMessage(reply)
        return completer.get()
    }

    /**
     * [true] gives success and [false] gives retry; an error list, [null] or a non-list all give
     * failure.
     */
    @Test
    fun b6WorkerResult() {
        assertTrue(workerResult(listOf(true)) is WorkSuccess)
        assertTrue(workerResult(listOf(false)) is WorkRetry)
        for (reply in listOf(listOf("code", "message", null), listOf(null), "not a list")) {
            assertTrue(workerResult(reply) is WorkFailure)
        }
    }

    @Test
    fun b7Completers() {
        val listener = RequestCompleteListener()
        val completer = FutureCompleter()
        // Type 11 stores the completer on the listener and returns a label built from the
        // listener's string form.
        assertEquals("RequestCompleteListener[$listener]", PigeonChannelHandler(11, listener).attachCompleter(completer))
        assertSame(completer, listener.completer)

        val failing = futures.FutureCompleter()
        // Kind 0 completes its completer with an IllegalStateException, which get wraps in
        // ExecutionException.
        ChannelCodecHandler(0).attachCompleter(failing)
        val e = assertThrows(ExecutionException::class.java) { failing.get() }
        assertTrue(e.cause is IllegalStateException)

        val started = StreamListener()
        // startAsync returns Unit, and the action's result completes the listener; the inline
        // executor runs it before startAsync returns.
        assertEquals(Unit, CallbackDispatcher(Executor { it.run() }, Action { "done" }).startAsync(started))
        assertEquals("done", started.get())

        // Cancelled before the executor runs it: the abort flag keeps the action from running.
        val queued = ArrayList<Runnable>()
        var ran = false
        val cancelled = StreamListener()
        CallbackDispatcher(Executor { queued.add(it) }, Action { ran = true; null }).startAsync(cancelled)
        cancelled.cancel(true)
        queued.single().run()
        assertFalse(ran)
    }
}
