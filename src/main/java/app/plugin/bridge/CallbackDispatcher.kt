/*
 * Routes calls from many callback interfaces to one of several bodies, chosen by the integer
 * selector and fed by the two untyped slots first and second. A caller builds an instance with a
 * selector and two captured objects, then hands it to the API that later invokes an interface
 * method. That method casts first and second to the types its body expects. The bodies cover
 * capture-session surface checks, delayed and picture tasks, event-store deletion and paged
 * loading with metadata, platform tags, channel replies, signals, key removal, async starts for
 * renderers, focus and zoom, and output-format updates. Instances hold no state beyond the three
 * fields set in a constructor.
 */
package app.plugin.bridge

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import camera.CaptureHolder
import camera.CaptureSettings
import camera.Closer
import camera.ResultDeliverer
import camera.ResultRecipient
import camera.SurfaceClosedException
import app.webview.PigeonChannelHandler
import com.google.firebase.FirebaseCommonRegistrar
import completer.PendingOperation
import completer.StreamListener
import completer.StreamStarter
import components.ComponentSource
import components.KeyHolder
import components.PrimitiveFactory
import dev.fluttercommunity.workmanager.BackgroundWorker
import errors.ErrorCode
import events.EventQuery
import eventstore.EventDeleter
import eventstore.EventRow
import eventstore.EventStore
import eventstore.MetadataEntry
import executors.MainExecutors
import flutter.ChannelError
import functions.Action
import futures.Applier
import futures.DelayedTask
import futures.Failure
import futures.FutureResults
import guard.Updater
import interop.CaptureStep
import interop.EventBuilder
import interop.FocusHolder
import interop.PipelineHolder
import interop.SessionHolder
import interop.ZoomHolder
import keys.KeySource
import listenable.ResultValue
import messaging.Initializer
import opengl.GlRendererAlt
import pigeon.ChannelHolder
import pixel.OutputFormat
import pixel.StateChecks
import platform.Tag
import plugin.ViewHolder
import priority.Priority
import render.CameraConfig
import render.GlRenderer
import render.PictureTask
import runnables.StreamRunnable
import signals.Signal
import signals.SignalSink
import signals.SignalState
import store.IntentHandler
import store.Store
import support.FutureFactory
import support.FutureHolderAlt
import support.ValueHolder
import tasks.PendingTask
import tasks.RemovalHandler
import tasks.SignalHandler
import tracing.TraceHolder
import tracing.TraceWrapper
import transport.Repository
import transport.Wrapper
import work.AbortHandler
import work.InlineExecutor
import work.WorkFailure
import work.WorkRetry
import work.WorkSuccess
import zoom.ZoomCallback
import java.security.GeneralSecurityException
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class CallbackDispatcher : StreamStarter, ResultDeliverer, SignalHandler,
    RemovalHandler, TraceWrapper, Updater, EventDeleter, ChannelListener, Applier, Initializer {
    // Picks which of the merged callback bodies runs
    val selector: Int
    /**
     * Captured values whose types depend on selector. Each body casts them, so a selector paired
     * with the wrong objects fails with ClassCastException when the method runs.
     */
    val first: Any?
    val second: Any?
    constructor(
        selector: Int,
        first: Any?,
        second: Any?
    ) {
        // This general constructor does not check that selector matches the types of first and
        // second; the caller must keep them consistent.
        this.selector = selector
        this.first = first
        this.second = second
    }
    constructor(first: Executor, second: Action) {
        // Fixes selector 9 so that startAsync runs the executor-and-action body.
        this.selector = 9
        this.first = first
        this.second = second
    }
    constructor(first: GlRenderer, second: RenderCallback) {
        // Fixes selector 15, the GlRenderer branch of startAsync and the branch that updateFormat
        // casts for.
        this.selector = 15
        this.first = first
        this.second = second
    }
    constructor(first: GlRendererAlt, second: RenderCallback) {
        // Fixes selector 16, the GlRendererAlt branch of startAsync.
        this.selector = 16
        this.first = first
        this.second = second
    }
    /**
     * Selectors 22, 20 and 18 have their own bodies. Any other selector falls through to picture
     * capture, which reads first as a CaptureHolder.
     */
    override fun apply(input: Any?): ResultValue {
        when (this.selector) {
            22 -> {
                val session = this.first as SessionHolder
                val surfaces: List<*> = this.second as ArrayList<*>
                val results: List<*> = input as List<*>
                LogUtil.debug("SyncCaptureSessionBase", "[" + session + "] getSurface done with results: " + results)
                // Results are checked in order. An empty list fails first. Any null entry then
                // fails with the surface at the same index, so surfaces and results must line up,
                // for example results [a, null] reports surfaces[1]. Only a list with no nulls
                // succeeds.
                return if (results.isEmpty()) {
                    Failure(1, IllegalArgumentException("Unable to open capture session without surfaces"))
                } else if (results.contains(null)) {
                    val indexOf: Int = results.indexOf(null)
                    Failure(1, SurfaceClosedException("Surface closed", surfaces[indexOf] as Closer))
                } else {
                    FutureResults.immediate(results)
                }
            }
            20 -> {
                val pipelineHolder = this.first as PipelineHolder
                val operation = this.second as PendingOperation
                // Three seconds becomes 3000 ms, which bounds the wait DelayedTask applies to the
                // operation on the pipeline's scheduler.
                val toMillis = TimeUnit.SECONDS.toMillis(3L)
                val scheduler: ScheduledExecutorService = pipelineHolder.scheduler
                return FutureFactory.create(
                    DelayedTask(
                        operation,
                        scheduler,
                        toMillis,
                        1
                    )
                )
            }
            18 -> {
                val step = this.first as CaptureStep
                val surface: Closer = this.second as ManagedSurface
                input as Void?
                step.prepare()
                surface.close()
                return step.result()
            }
            else -> {
                val captureHolder = this.first as CaptureHolder
                val settings = this.second as ArrayList<*>
                input as Void?
                val handler =
                    captureHolder.handler as PigeonChannelHandler
                // Only the first settings entry is read. Quality defaults to 100 and rotation to 0
                // when the option is absent.
                val quality = (settings[0] as CaptureSettings).options.retrieveOption(CaptureSettings.QUALITY, 100) as Int
                val rotation = (settings[0] as CaptureSettings).options.retrieveOption(CaptureSettings.ROTATION, 0) as Int
                val result: ResultValue
                val viewHolder =
                    handler.target as ViewHolder
                val pipeline: ValueHolder? = viewHolder.pipeline
                // A missing pipeline yields a failed result instead of throwing, so callers always
                // get a ResultValue back.
                if (pipeline != null) {
                    val renderer = pipeline.renderer as GlRenderer
                    result = FutureResults.wrap(
                        FutureFactory.create(
                            PictureTask(
                                renderer,
                                quality,
                                rotation
                            )
                        )
                    )
                } else {
                    result = Failure(
                        1,
                        Exception("Failed to take picture: pipeline is not ready.")
                    )
                }
                return result
            }
        }
    }

    @Throws(GeneralSecurityException::class)
    fun decrypt(source: KeySource): Any? {
        val factory = this.first as PrimitiveFactory
        val key = this.second as KeyHolder
        return factory.create(source.material(), key.key())
    }

    override fun deleteEvents(): Any? {
        // Selector 10 deletes event rows by id. Every other selector records dropped counts per
        // key instead.
        when (this.selector) {
            10 -> {
                val repository = this.first as Repository
                val ids = this.second as Iterable<*>
                val eventStore = repository.storage
                // The delete statement is compiled and run only when at least one id is present.
                if (ids.iterator().hasNext()) {
                    eventStore.database().compileStatement("DELETE FROM events WHERE _id in " + EventStore.inClause(ids)).execute()
                }
                return null
            }
            else -> {
                val repository = this.first as Repository
                // Each map entry is a key to count pair. The count is widened to Long and recorded
                // as dropped under the same error code for every key.
                val entries: MutableIterator<*> = (this.second as HashMap<*, *>).entries.iterator()
                while (entries.hasNext()) {
                    val next = entries.next() as Map.Entry<*, *>
                    repository.clientStore.recordDropped(
                        (next.value as Int).toLong(),
                        ErrorCode.INVALID_PAYLOD,
                        next.key as String
                    )
                }
                return null
            }
        }
    }

    override fun deliver(result: ResultRecipient) {
        // The passed result is not used. The captured holder is forwarded to the captured
        // deliverer, and the two branches differ only in the holder's type.
        when (this.selector) {
            1 -> {
                val holder = this.first as FutureHolder
                val deliverer = this.second as ResultDeliverer
                deliverer.deliver(holder)
            }
            else -> {
                val holder = this.first as FutureHolderAlt
                val deliverer = this.second as ResultDeliverer
                deliverer.deliver(holder)
            }
        }
    }

    override fun getPlatformTag(container: ComponentSource): Any? {
        // Selector 5 builds a Tag from context data. Other selectors run the trace holder's
        // factory inside a named trace section.
        when (this.selector) {
            5 -> {
                val name = this.first as String
                val info = this.second as Info
                val context: Context = container.get(Context::class.java) as Context
                val tagValue: String
                val kind = info.kind
                // Kind 17 reads the target SDK, 18 the min SDK and 19 the device type. Any other
                // kind reads the installer package. Each missing value becomes an empty string.
                if (kind != 17) {
                    if (kind != 18) {
                        tagValue = if (kind != 19) {
                            val installerPackageName: String? =
                                context.packageManager.getInstallerPackageName(context.packageName)
                            // No recorded installer, for example a sideloaded app, gives an empty
                            // tag value.
                            if (installerPackageName == null) {
                                ""
                            } else {
                                FirebaseCommonRegistrar.safeValue(installerPackageName)
                            }
                        } else {
                            val sdk = Build.VERSION.SDK_INT
                            // The first matching feature wins in the order television, watch,
                            // automotive, embedded. Embedded is checked only on API 26 and above.
                            if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                                "tv"
                            } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                                "watch"
                            } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                                "auto"
                            } else if (sdk >= Build.VERSION_CODES.O && context.packageManager.hasSystemFeature("android.hardware.type.embedded")) {
                                "embedded"
                            } else {
                                ""
                            }
                        }
                    } else {
                        val applicationInfo: ApplicationInfo? =
                            context.applicationInfo
                        // minSdkVersion is readable from API level 24 only.
                        tagValue = if (applicationInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            applicationInfo.minSdkVersion.toString()
                        } else {
                            ""
                        }
                    }
                } else {
                    val applicationInfo: ApplicationInfo? =
                        context.applicationInfo
                    tagValue = if (applicationInfo != null) {
                        applicationInfo.targetSdkVersion.toString()
                    } else {
                        ""
                    }
                }
                return Tag(name, tagValue)
            }
            else -> {
                val sectionName = this.first as String
                val traceHolder = this.second as TraceHolder
                // endSection runs in finally, so the trace section is closed even when the factory
                // throws.
                return try {
                    Trace.beginSection(sectionName)
                    traceHolder.factory.getPlatformTag(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    override fun loadEvents(input: Any?): ArrayList<Any?> {
        // Ignores selector. It first loads up to config.limit events for the query's priority,
        // then tops the page up from the other priorities in enum order. Metadata for all loaded
        // events is read next, and every event that has metadata is rebuilt with those entries
        // attached.
        val eventStore = this.first as EventStore
        val query = this.second as EventQuery
        val database = input as SQLiteDatabase
        val config = eventStore.config
        val events = eventStore.loadPage(database, query, config.limit)
        // Fill the remaining page space with events of the other priorities
        val priorities: Iterator<Priority> = Priority.values().iterator()
        while (priorities.hasNext()) {
            val priority = priorities.next()
            if (priority != query.priority) {
                // With a limit of 100 and 60 events already loaded, the next priority may add at
                // most 40. Once the page is full the loop stops.
                val remaining = config.limit - events.size
                if (remaining <= 0) {
                    break
                }
                val builder: ValueHolder = EventQuery.builder()
                builder.setSource(query.source)
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                builder.priority = priority
                // The filler query keeps the original source and payload and changes only the
                // priority.
                builder.extras = query.payload

                events.addAll(
                    eventStore.loadPage(
                        database,
                        builder.build(),
                        remaining
                    )
                )
            }
        }
        val metadataByEventId = HashMap<Long, MutableSet<MetadataEntry>>()
        // Builds the selection from the loaded ids, for example ids 3, 7 and 9 give "event_id IN
        // (3,7,9)". No comma follows the last id.
        val sb = StringBuilder("event_id IN (")
        var index = 0
        while (index < events.size) {
            sb.append((events[index] as EventRow).id)
            if (index < events.size - 1) {
                sb.append(',')
            }
            index++
        }
        sb.append(')')
        val columns: Array<String> = arrayOf("event_id", "name", "value")
        val selection: String = sb.toString()
        val cursor: Cursor =
            database.query("event_metadata", columns, selection, null, null, null, null)
        try {
            while (cursor.moveToNext()) {
                val eventId: Long = cursor.getLong(0)
                // Metadata rows are grouped by event id, so one query serves every event on the
                // page.
                var entries: MutableSet<MetadataEntry>? = metadataByEventId[eventId]
                if (entries == null) {
                    entries = HashSet()
                    metadataByEventId[eventId] = entries
                }
                entries.add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close()
        }
        val listIterator: MutableListIterator<Any?> = events.listIterator()
        while (listIterator.hasNext()) {
            val eventRow = listIterator.next() as EventRow
            val eventId: Long = eventRow.id
            // Events without metadata are kept unchanged. The others are replaced in place through
            // the iterator, keeping their id and query and rebuilding only the event.
            if (metadataByEventId.containsKey(eventId)) {
                val eventBuilder: EventBuilder = eventRow.event.toBuilder()
                val entryIterator: MutableIterator<MetadataEntry> = metadataByEventId[eventId]!!.iterator()
                while (entryIterator.hasNext()) {
                    val metadataEntry = entryIterator.next()
                    eventBuilder.addMetadata(metadataEntry.name, metadataEntry.value)
                }
                listIterator.set(
                    EventRow(
                        eventId,
                        eventRow.query,
                        eventBuilder.build()
                    )
                )
            }
        }
        return events
    }

    override fun onChannelMessage(reply: Any?) {
        // Both selectors read first and second the same way. A list reply with more than one
        // element is treated as an error triple of code, message and details. A reply that is not
        // a list means the channel could not be reached.
        val channelHolder = this.first as ChannelHolder
        val channelName = this.second as String
        when (this.selector) {
            25 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        channelHolder.onResult(Result.failure<Unit>(ChannelError(code, message, details)))
                    } else {
                        // For selector 25, a list of one element or fewer counts as success.
                        channelHolder.onResult(Result.success(Unit))
                    }
                } else {
                    channelHolder.onResult(
                        Result.failure<Unit>(
                            ChannelError(
                                "channel-error",
                                "Unable to establish connection on channel: '$channelName'.",
                                ""
                            )
                        )
                    )
                }
            }

            else -> {
                // Every other selector reports the outcome to the background worker by stopping
                // its engine with a success, retry or failure result.
                val worker: BackgroundWorker = channelHolder.worker
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        val result = Result.failure<Boolean>(
                            ChannelError(
                                code,
                                message,
                                details
                            )
                        )
                        val error = result.exceptionOrNull()
                        val failure = WorkFailure()
                        error?.message
                        worker.stopEngine(failure)
                    } else if (reply[0] == null) {
                        val result = Result.failure<Boolean>(
                            ChannelError(
                                "null-error",
                                "Flutter api returned null value for non-null return value.",
                                ""
                            )
                        )
                        val error = result.exceptionOrNull()
                        val failure = WorkFailure()
                        error?.message
                        worker.stopEngine(failure)
                    } else {
                        // True stops the engine with success and false with retry, so only a
                        // non-null Boolean leads to anything other than failure.
                        val succeeded = reply[0] as Boolean
                        worker.stopEngine(if (succeeded) WorkSuccess() else WorkRetry())
                    }
                } else {
                    val result = Result.failure<Boolean>(
                        ChannelError(
                            "channel-error",
                            "Unable to establish connection on channel: '$channelName'.",
                            ""
                        )
                    )
                    val error = result.exceptionOrNull()
                    val failure = WorkFailure()
                    error?.message
                    worker.stopEngine(failure)
                }
            }
        }
    }

    override fun onIntent(task: PendingTask) {
        // Ignores the task and selector, and hands the captured intent to the captured handler.
        val intentHandler = this.first as IntentHandler
        intentHandler.handle(this.second as Intent)
    }

    fun onSignal(signal: Signal) {
        // The state is marked inactive before the signal is forwarded, so the sink already sees
        // the cleared flag.
        val state = this.first as SignalState
        val sink = this.second as SignalSink
        state.active = false
        sink.accept(signal)
    }

    override fun removeKey(task: PendingTask): Any? {
        // Removal happens while holding the store's monitor, so it is serialized with other code
        // that locks the same store. The task is returned unchanged.
        val store = this.first as Store
        val key = this.second as String?
        synchronized(store) {
            store.pending.remove(key)
            return task
        }
    }

    override fun startAsync(listener: StreamListener): Any {
        // Each branch hands the listener to work on an executor, renderer or reference and returns
        // a label string. Selector 9 returns Unit instead.
        when (this.selector) {
            0 -> {
                val cameraCore = this.first as CameraCore
                val context = this.second as Context
                val executor: Executor = cameraCore.executor
                // The start timestamp is taken from elapsedRealtime when the task is queued,
                // before it runs.
                executor.execute(
                    InitTask(
                        cameraCore,
                        context,
                        executor,
                        1,
                        listener,
                        SystemClock.elapsedRealtime()
                    )
                )
                return "CameraX initInternal"
            }
            2 -> {
                val surfaceRequest = this.first as SurfaceRequestHolder
                (this.second as AtomicReference<Any?>).set(listener)
                return "SurfaceRequest-surface-recreation(" + surfaceRequest.hashCode() + ")"
            }
            9 -> {
                val executor = this.first as Executor
                val action = this.second as Action
                // The abort handler is attached to the listener, inline, before the action is
                // queued. The flag is shared with the runnable, so a cancellation seen by the
                // listener is visible to the running work.
                val aborted = AtomicBoolean(false)
                listener.addListener(AbortHandler(aborted, 1), InlineExecutor.INSTANCE)
                executor.execute(StreamRunnable(aborted, listener, action))
                return Unit
            }
            15 -> {
                val renderer = this.first as GlRenderer
                val callback = this.second as RenderCallback
                // The runnable captures the renderer, callback and listener, and the renderer runs
                // it through its own submit path.
                renderer.submit(StreamRunnable(renderer, callback, listener), Wrapper(1))
                return "Init GlRenderer"
            }
            16 -> {
                val renderer = this.first as GlRendererAlt
                val callback = this.second as RenderCallback
                renderer.submit(StreamRunnable(renderer, callback, listener), Wrapper(1))
                return "Init GlRenderer"
            }
            19 -> {
                val pipelineHolder = this.first as PipelineHolder
                val flashReference = this.second as AtomicReference<Any?>
                // Flash start is posted to the main thread. The runnable gets the pipeline, the
                // shared reference and the listener.
                MainExecutors.main().execute(StreamRunnable(pipelineHolder, flashReference, listener, 20))
                return "OnScreenFlashStart"
            }
            21 -> {
                val focusHolder = this.first as FocusHolder
                val focusCallback = this.second as FocusCallback
                // Focus work runs on the focus holder's executor. The runnable receives the
                // listener so it can complete it.
                focusHolder.executor.execute(
                    StreamRunnable(
                        focusHolder,
                        listener,
                        focusCallback,
                        21
                    )
                )
                return "startFocusAndMetering"
            }
            else -> {
                val zoomHolder = this.first as ZoomHolder
                val zoomCallback = this.second as ZoomCallback
                // Zoom work runs on the zoom holder's executor, in the same pattern as focus.
                zoomHolder.executor.execute(
                    StreamRunnable(
                        zoomHolder,
                        listener,
                        zoomCallback,
                        22
                    )
                )
                return "setZoomRatio"
            }
        }
    }

    override fun updateFormat(info: FrameInfo) {
        // Ignores selector. YUV is chosen only when the request's config is enabled and the frame
        // is supported; otherwise DEFAULT is used.
        val renderer = this.first as GlRenderer
        val surfaceRequest = this.second as SurfaceRequestHolder
        val format: OutputFormat =
            if (surfaceRequest.config.isEnabled() && info.supported) OutputFormat.YUV else OutputFormat.DEFAULT
        val cameraConfig: CameraConfig = renderer.config
        // The readiness and thread checks run before any change to the renderer config.
        StateChecks.checkFlag(cameraConfig.ready, true)
        StateChecks.checkThread(cameraConfig.thread as Thread)
        // The config is updated only when the format actually changes. Repeated calls with the
        // same format do nothing.
        if (cameraConfig.format != format) {
            cameraConfig.format = format
            cameraConfig.update(cameraConfig.target)
        }
    }
}
