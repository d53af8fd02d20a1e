/*
 * Robolectric tests for the channel plumbing: message handlers that decode an argument list and
 * answer through a Reply, Pigeon proxy API handlers and reply mapping, PluginHelper's codec path
 * for method calls, and platform-view routing between two controllers. Most tests pass inputs in,
 * let the shared reply collect what comes back, and compare the collected list. Successful replies
 * are collected as one-element lists. Failures become error lists: a FlutterError gives its code,
 * message and details, and any other exception gives its class name first. The last test gathers
 * these error paths.
 */
package jobs.a

import android.view.MotionEvent
import android.view.View
import android.webkit.WebStorage
import android.widget.TextView
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.channel.ChannelCodecHandler
import app.channel.FlutterError
import app.channel.LiveDataMessageHandler
import app.channel.LiveDataProxyApi
import app.channel.LiveDataWrapper
import app.plugin.bridge.CallbackDispatcher
import app.plugin.bridge.Reply
import app.plugin.core.PluginHelper
import app.webview.ClientProxy
import app.webview.ClientProxyApi
import app.webview.PendingCallback
import app.webview.PigeonChannelHandler
import app.webview.ProxyApiError
import app.webview.WebStorageProxyApi
import flutter.ChannelError
import concurrent.ListenableResult
import futures.AsyncFunction
import channels.CallChannel
import channels.CallHandler
import channels.MethodCallInfo
import channels.StandardCallCodec
import engine.DartMessenger
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugin.platform.PlatformViewsController2
import io.flutter.view.AccessibilityBridge
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.json.JSONObject
import platformviews.ReplyResult
import platformviews.ViewCreationRequest
import platformviews.ViewResizeRequest
import platformviews.ViewTouch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pigeon.ChannelHolder
import pigeon.InstanceManager
import pigeon.PendingReply
import pigeonapi.ResultHolder
import touch.TimestampRef

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    /**
     * Each value passed to reply, and to the test-local replies that add to it, is appended in
     * arrival order, so assertions compare the whole sequence.
     */
    private val got = ArrayList<Any?>()
    private val reply = Reply { got.add(it) }
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Reports STARTED as its state and drops every observer registration.
     */
    private val started = object : LifecycleOwner {
        override val lifecycle = object : Lifecycle() {
            override fun addObserver(observer: LifecycleObserver) {}
            override fun removeObserver(observer: LifecycleObserver) {}
            override val currentState get() = State.STARTED
        }
    }
    /**
     * Shared by the registrar and the assertions, so instances that handlers create can be looked
     * up by identifier.
     */
    private val manager = InstanceManager()
    private val registrar = ClientProxyApi.Registrar(manager)

    /**
     * Point factory for the metering tests: returns (x, y, size) as a list, or, when fail is set,
     * throws a FlutterError with code bad, message no point and details 7.
     */
    private fun point(fail: Boolean) = object : MeteringPointFactory() {
        override fun createPoint(x: Float, y: Float, size: Float): Any = if (fail) throw FlutterError("bad", "no point", 7) else listOf(x, y, size)
    }

    /**
     * Kinds 0, 1 and 2 are called in turn on the same wrapper. The observer sees a, set after kind
     * 0, but not b, set after kind 1. Kind 2 then replies with the current value, b.
     */
    @Test
    fun a1LiveData() {
        val data = MutableLiveData()
        val wrapper = LiveDataWrapper(data)
        val seen = ArrayList<Any?>()
        val proxy = LiveDataProxyApi { started }
        LiveDataMessageHandler(proxy, 0).onMessage(listOf(wrapper, Observer<Any?> { seen.add(it) }), reply)
        data.value = "a"
        LiveDataMessageHandler(proxy, 1).onMessage(listOf(wrapper), reply)
        data.value = "b"
        LiveDataMessageHandler(proxy, 2).onMessage(listOf(wrapper), reply)
        assertEquals(listOf("a"), seen)
        // Kinds 0 and 1 reply with a list holding only null, and kind 2 with a list holding the
        // value.
        assertEquals(listOf(listOf(null), listOf(null), listOf("b")), got)
    }

    /**
     * Kind 0 passes x and y, and kind 1 also a size. Without a size the point gets 0.15, as the
     * expected list shows. Doubles arrive as floats, and kind 2 replies with the string the
     * selector was built from.
     */
    @Test
    fun a2MeteringPointAndSelector() {
        ChannelCodecHandler(0).onMessage(listOf(point(false), 0.5, 0.25), reply)
        ChannelCodecHandler(1).onMessage(listOf(point(false), 0.5, 0.25, 0.5), reply)
        ChannelCodecHandler(2).onMessage(listOf(ResolutionSelector("sel")), reply)
        assertEquals(listOf(listOf(listOf(0.5f, 0.25f, 0.15f)), listOf(listOf(0.5f, 0.25f, 0.5f)), listOf("sel")), got)
    }

    /**
     * Dart-created instances: the WebStorage API's kind 1 stores a WebStorage under id 1, and the
     * client API's kind 0 stores, under id 2, a ClientProxy bound to that api. Both reply with
     * [null].
     */
    @Test
    fun a3DartCreatedInstances() {
        val api = ClientProxyApi(registrar)
        PigeonChannelHandler(1, WebStorageProxyApi(registrar)).onMessage(listOf(1L), Reply { got.add(it) })
        PigeonChannelHandler(0, api).onMessage(listOf(2L), Reply { got.add(it) })
        assertTrue(manager.instances[1L] is WebStorage)
        assertSame(api, (manager.instances[2L] as ClientProxy).api)
        assertEquals(listOf(listOf(null), listOf(null)), got)
    }

    /**
     * reply maps Dart's answer to a Result. Only two of the three calls yield one, and both are
     * failures. The one from the three-element list carries its code, message and details; the
     * other is a channel-error whose description names WebViewClient.pigeon_newInstance.
     */
    @Test
    fun a4NewInstanceReplies() {
        val results = ArrayList<Result<Unit>>()
        PigeonChannelHandler(0, PendingCallback { results.add(it) }).reply(listOf("c", "m", "d"))
        PigeonChannelHandler(3, PendingReply { results.add(it) }).reply("no list")
        PigeonChannelHandler(5, PendingCallback { results.add(it) }).reply(listOf(null))
        val (e, f) = results.map { it.exceptionOrNull() as ProxyApiError }
        assertEquals(listOf("c", "m", "d"), listOf(e.code, e.description, e.details))
        assertEquals("channel-error", f.code)
        assertTrue(f.description.contains("WebViewClient.pigeon_newInstance"))
        assertEquals(2, results.size)
    }

    /**
     * Kind 25 maps a Unit call's reply: [null] succeeds, [code, message, details] fails with that
     * message, and a non-list fails with channel-error and a message naming the channel.
     */
    @Test
    fun a5UnitCallReply() {
        val results = ArrayList<Result<Unit>>()
        val holder = ChannelHolder { results.add(it) }
        for (r in listOf(listOf(null), listOf("c", "m", null), 3)) CallbackDispatcher(25, holder, "chan").onChannelMessage(r)
        assertTrue(results[0].isSuccess)
        assertEquals("m", results[1].exceptionOrNull()!!.message)
        assertEquals("Unable to establish connection on channel: 'chan'.", results[2].exceptionOrNull()!!.message)
        assertEquals("channel-error", (results[2].exceptionOrNull() as ChannelError).code)
    }

    /**
     * onError replies [code, message, details]; prependResult replies with the item placed before
     * the list passed to the constructor.
     */
    @Test
    fun a9PigeonReplyHelpers() {
        val ph = PluginHelper(0, shared.Reply(reply, null, 0, false), arrayListOf<Any?>("x"))
        ph.onError(FlutterError("c", "m", "d"))
        val item = ResultHolder()
        ph.prependResult(item)
        assertEquals(listOf(listOf("c", "m", "d"), listOf(item, "x")), got)
    }

    /**
     * The editing state is a map of the text and four selection and composing bounds, with values
     * passed through unchanged.
     */
    @Test
    fun a10EditingState() {
        assertEquals(
            mapOf("text" to "ab", "selectionBase" to 1, "selectionExtent" to 2, "composingBase" to -1, "composingExtent" to -1),
            PluginHelper.buildEditingState("ab", 1, 2, -1, -1)
        )
    }

    /**
     * primary maps event time to MotionEvent, and secondary is a priority queue of times. Removing
     * 20 also drops the older 10 from the queue, so looking up 10 afterwards gives null while 30
     * is still found.
     */
    @Test
    fun a11MotionEvents() {
        val ph = PluginHelper()
        val times = ph.secondary as java.util.PriorityQueue<Long>
        val events = listOf(10L, 20L, 30L).map { MotionEvent.obtain(0, it, 0, 0f, 0f, 0) }
        for (e in events) {
            (ph.primary as android.util.LongSparseArray<Any>).put(e.eventTime, e)
            times.add(e.eventTime)
        }
        assertSame(events[1], ph.removeMotionEvent(TimestampRef(20)))
        assertEquals(listOf(30L), times.toList())
        assertNull(ph.removeMotionEvent(TimestampRef(10)))
        assertSame(events[2], ph.removeMotionEvent(TimestampRef(30)))
    }

    /**
     * Given a class array, the handler acts as a filter that accepts a TextView and rejects a
     * plain View. Given an AsyncFunction, it forwards the input and returns that function's
     * future.
     */
    @Test
    fun a12ViewFilterAndTransform() {
        val filter = PigeonChannelHandler(0, arrayOf<Class<*>>(TextView::class.java))
        assertTrue(filter.run(TextView(ctx)))
        assertFalse(filter.run(View(ctx)))
        val handle = ListenableResult()
        assertSame(handle, PigeonChannelHandler(0, AsyncFunction { handle.also { _ -> got.add(it) } }).apply(4))
        assertEquals(listOf(4), got)
    }

    private val codec = StandardCallCodec.INSTANCE

    /**
     * Encodes a method call as the method name and then its arguments, both written by the
     * standard codec.
     */
    private fun std(method: String, args: Any?) = ByteBuffer.wrap(ByteArrayOutputStream().apply {
        codec.write(this, method)
        codec.write(this, args)
    }.toByteArray())

    // The reply envelope as [tag, values...]; null for the empty reply.
    private fun envelope(b: ByteBuffer?) = b?.let { mutableListOf<Any?>(b.get().toInt()).apply { while (b.hasRemaining()) add(codec.read(b)) } }

    /**
     * Sends one encoded call and returns the decoded envelope. The placeholder no reply remains
     * only if the callback never runs, and null stands for an empty reply.
     */
    private fun call(ph: PluginHelper, method: String, args: Any?): List<Any?>? {
        var r: List<Any?>? = listOf("no reply")
        ph.onMessage(std(method, args)) { r = envelope(it) }
        return r
    }

    /**
     * Handler for the codec tests: add sums Int arguments, fail reports an error whose details are
     * a map, throw raises, and any other method is not implemented.
     */
    private val handler = object : CallHandler {
        override fun onMethodCall(call: MethodCallInfo, result: ReplyResult) = when (call.method) {
            "add" -> result.success((call.arguments as List<*>).sumOf { it as Int })
            "fail" -> result.error("E", "bad", mapOf("k" to 1.5))
            "throw" -> throw IllegalStateException("boom")
            else -> result.notImplemented()
        }
    }

    /**
     * A success envelope is tag 0 plus the result; an error envelope is tag 1 plus code, message
     * and details. notImplemented yields the empty reply, decoded as null.
     */
    @Test
    fun a6MethodCallDispatch() {
        val ph = PluginHelper(0, CallChannel(DartMessenger(), "c", codec), handler)
        assertEquals(listOf(0, 5), call(ph, "add", listOf(2, 3)))
        assertEquals(listOf(1, "E", "bad", mapOf("k" to 1.5)), call(ph, "fail", "x"))
        assertNull(call(ph, "other", null))
    }

    /**
     * Kind 6 binds flutter/textinput: a JSON setEditingState call stores the state map as
     * secondary and replies with the text [null]. Kind 0 binds flutter/platform_views_2 and routes
     * it to the handler set as secondary.
     */
    @Test
    fun a7ChannelBinding() {
        val messenger = DartMessenger()
        val text = PluginHelper(messenger, 6)
        val state = PluginHelper.buildEditingState("hi", 0, 2, -1, -1)
        val json = JSONObject().put("method", "TextInput.setEditingState").put("args", JSONObject(state))
        messenger.send("flutter/textinput", ByteBuffer.wrap(json.toString().toByteArray())) { got.add(Charsets.UTF_8.decode(it!!).toString()) }
        assertEquals(state, text.secondary)
        val views = PluginHelper(messenger, 0)
        val controller = PlatformViewsController(ctx)
        views.secondary = controller.channelHandler
        messenger.send("flutter/platform_views_2", std("create", mapOf("id" to 4))) { got.add(envelope(it)) }
        // The create reply is a success envelope holding 1L, and view 4 is then reported as using
        // a virtual display.
        assertEquals(listOf("[null]", listOf<Any>(0, 1L)), got)
        assertTrue(controller.usesVirtualDisplay(4))
    }

    /**
     * With two controllers, the helper routes by view: view 2, created on controller2, is served
     * from it, while views created through the helper live in controller. Texture-layer creation
     * returns 1 and marks view 3 as using a virtual display.
     */
    @Test
    fun a8PlatformViewRouting() {
        val controller = PlatformViewsController(ctx)
        val controller2 = PlatformViewsController2(ctx)
        val ph = PluginHelper(0, controller2, controller)
        controller2.channelHandler.createForPlatformViewLayer(ViewCreationRequest(2))
        ph.createForPlatformViewLayer(ViewCreationRequest(1))
        assertEquals(1L, ph.createForTextureLayer(ViewCreationRequest(3)))
        controller2.getPlatformViewById(2)!!.setOnTouchListener { v, _ -> got.add(v); true }
        // The touch is delivered to view 2's listener in controller2, which records the view.
        ph.onTouch(ViewTouch(2, MotionEvent.obtain(0, 0, 0, 1f, 1f, 0)))
        // Both ids get the same offset, yet only view 1 moves: its translationX ends at 6 while
        // view 2's stays 0.
        for (id in 1..2) ph.offset(id, 5.0, 6.0)
        // Resizing view 1 to 30 by 40 sets its width to 30; the callback runs after the touch is
        // recorded.
        ph.resize(ViewResizeRequest(1, 30.0, 40.0)) { got.add("resized") }
        ph.synchronizeToNativeViewHierarchy(true)
        val bridge = AccessibilityBridge()
        // Attaching sets the bridge on both controllers' accessibility delegates, and the later
        // detach clears both.
        ph.attachAccessibilityBridge(bridge)
        val delegates = listOf(controller.accessibilityEventsDelegate, controller2.accessibilityEventsDelegate)
        assertTrue(ph.usesVirtualDisplay(3) && !ph.usesVirtualDisplay(1) && controller.synchronizeToNativeViewHierarchy)
        assertTrue(delegates.all { it.accessibilityBridge === bridge })
        val view1 = controller.getPlatformViewById(1)!!
        val view2 = controller2.getPlatformViewById(2)!!
        assertSame(view2, ph.getPlatformViewById(2))
        assertEquals(listOf(view2, "resized"), got)
        assertEquals(listOf(6f, 0f, 30), listOf(view1.translationX, view2.translationX, view1.width))
        // Disposing id 2 removes view 2 from controller2 and leaves view 1 in controller.
        ph.dispose(2)
        ph.detachAccessibilityBridge()
        assertTrue(controller2.getPlatformViewById(2) == null && controller.getPlatformViewById(1) != null)
        assertTrue(delegates.all { it.accessibilityBridge == null })
    }

    /**
     * Errors come back as replies, not throws. A null lifecycle owner gives IllegalStateException,
     * and a FlutterError keeps its code, message and details. A reused Dart identifier gives
     * IllegalArgumentException and keeps the first instance. An exception in the method handler
     * becomes an error envelope with code error and its message.
     */
    @Test
    fun errorsBecomeReplies() {
        LiveDataMessageHandler(LiveDataProxyApi { null }, 0).onMessage(listOf(LiveDataWrapper(MutableLiveData()), Observer<Any?> {}), reply)
        ChannelCodecHandler(0).onMessage(listOf(point(true), 0.5, 0.25), reply)
        manager.addDartCreatedInstance(3, "taken")
        PigeonChannelHandler(0, ClientProxyApi(registrar)).onMessage(listOf(3L), Reply { got.add(it) })
        assertEquals("IllegalStateException", (got[0] as List<*>)[0])
        assertEquals(listOf("bad", "no point", 7), got[1])
        assertEquals(listOf("IllegalArgumentException", "java.lang.IllegalArgumentException: Identifier has already been added: 3"), (got[2] as List<*>).take(2))
        assertEquals("taken", manager.instances[3L])
        val thrown = call(PluginHelper(0, CallChannel(DartMessenger(), "c", codec), handler), "throw", null)!!
        assertEquals(listOf(1, "error", "boom"), thrown.take(3))
    }
}
