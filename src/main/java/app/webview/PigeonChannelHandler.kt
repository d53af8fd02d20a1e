/*
 * Acts as one of several bridge callbacks, chosen per instance by the integer type and the object
 * held in target, which each method casts to the class it expects, so a type/target pair that does
 * not match throws ClassCastException. onMessage registers a Dart-created instance under the
 * identifier from the message and answers through the given Reply. reply decodes the answer to a
 * pigeon_newInstance call and forwards errors to a pending callback. attachCompleter hands a
 * FutureCompleter to a worker, a listener or a capture session, while run and apply ignore type
 * and use target directly.
 */
package app.webview

import android.util.Log
import android.view.View
import android.webkit.WebStorage
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.video.VideoCapture
import app.plugin.bridge.MessageHandler
import app.plugin.bridge.Reply
import camera2.RequestCompleteListener
import concurrent.ListenableResult
import dev.fluttercommunity.workmanager.BackgroundWorker
import futures.AsyncFunction
import futures.FutureCompleter
import futures.FutureResolver
import io.flutter.util.ViewUtils
import java.util.concurrent.atomic.AtomicBoolean
import pigeon.PendingReply
import recorder.StreamUpdateCallback
import recorder.StreamUpdateCancelListener
import util.PigeonReplies

/**
 * Shared implementation of several callbacks; [type] selects which one a given instance performs.
 */
class PigeonChannelHandler(@JvmField val type: Int, @JvmField val target: Any?) :
    MessageHandler, Reply, FutureResolver, ViewUtils.ViewVisitor, AsyncFunction {

    /**
     * Fixes type at 12, so attachCompleter() takes its final branch; source does not affect this
     * instance.
     */
    constructor(source: VideoCapture, target: SessionConfig.Builder) : this(12, target)

    /**
     * Forwards data unchanged to the AsyncFunction held in target and returns its result as is.
     */
    override fun apply(data: Any?): ListenableResult = (target as AsyncFunction).apply(data)

    /**
     * Returns true as soon as the view is an instance of any class in the target array, so
     * subclasses match too; e.g. with target [ImageView, TextView], a Button passes at index 1
     * because Button extends TextView, while an empty array always yields false.
     */
    override fun run(view: View): Boolean {
        val viewTypes = target as Array<Class<*>>
        for (index in viewTypes.indices) {
            if (viewTypes[index].isInstance(view)) {
                return true
            }
        }
        return false
    }

    override fun onMessage(message: Any?, reply: Reply) {
        when (type) {
            1 -> {
                // Type 1 binds the identifier to the process-wide WebStorage singleton rather than
                // to a newly built object.
                val api = target as WebStorageProxyApi
                val args = message as List<Any?>
                // The first message argument is the identifier and must be a Long; this cast sits
                // outside the try, so a failure here is not wrapped into the error list.
                val identifier = args[0] as Long
                // On success the reply is the one-element list [null], on failure a three-element
                // list, so the two outcomes differ by length.
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.addDartCreatedInstance(identifier, WebStorage.getInstance())
                    listOf(null)
                } catch (throwable: Throwable) {
                    // ProxyApiError keeps its own code, description and details; any other
                    // Throwable is reported as its simple class name, its toString text and a
                    // cause-plus-stack-trace string, e.g. an IllegalStateException yields the code
                    // "IllegalStateException".
                    if (throwable is ProxyApiError) {
                        listOf(throwable.code, throwable.description, throwable.details)
                    } else {
                        listOf(
                            throwable.javaClass.simpleName,
                            throwable.toString(),
                            "Cause: " + throwable.cause + ", Stacktrace: " + Log.getStackTraceString(throwable)
                        )
                    }
                }
                // Reached once on either path, since both branches of the try produce the list.
                reply.reply(wrapped)
            }
            else -> {
                // Every type other than 1 lands here and registers a new ClientProxy wrapping this
                // api.
                val api = target as ClientProxyApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.addDartCreatedInstance(identifier, ClientProxy(api))
                    listOf(null)
                } catch (throwable: Throwable) {
                    if (throwable is ProxyApiError) {
                        listOf(throwable.code, throwable.description, throwable.details)
                    } else {
                        listOf(
                            throwable.javaClass.simpleName,
                            throwable.toString(),
                            "Cause: " + throwable.cause + ", Stacktrace: " + Log.getStackTraceString(throwable)
                        )
                    }
                }
                reply.reply(wrapped)
            }
        }
    }

    override fun attachCompleter(completer: FutureCompleter): Any? {
        when (type) {
            // Type 8 only stores the completer on the worker and returns null as the label.
            8 -> {
                val worker = target as BackgroundWorker
                worker.completer = completer
                return null
            }
            // Type 11 stores the completer on the listener and returns a label built from the
            // listener's toString.
            11 -> {
                val listener = target as RequestCompleteListener
                listener.completer = completer
                return "RequestCompleteListener[$listener]"
            }
            else -> {
                val builder = target as SessionConfig.Builder
                // The completer's identity hash is the tag value under the stream-update key, and
                // the same hash appears in the returned label, e.g. hash 255 gives
                // "androidx.camera.video.VideoCapture.streamUpdate[0xff]".
                val tag: Int = completer.hashCode()
                builder.captureConfigBuilder.mutableTagBundle.tagMap.put("androidx.camera.video.VideoCapture.streamUpdate", tag)
                // The one flag instance is shared by the capture callback and the cancel listener,
                // so a change either one makes is seen by the other.
                val completed = AtomicBoolean(false)
                val callback = StreamUpdateCallback(completed, completer, builder)
                // directExecutor runs the listener on whichever thread completes or cancels the
                // completer; the listener is attached before the callback is registered on the
                // builder.
                completer.addListener(StreamUpdateCancelListener(completed, builder, callback, 28), CameraXExecutors.directExecutor())
                builder.captureConfigBuilder.addCameraCaptureCallback(callback)
                return String.format(
                    "%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate",
                    completer.hashCode()
                )
            }
        }
    }

    /**
     * Handles the Dart answer to a pigeon_newInstance call; the channel name depends on type: 0
     * WebStorage, 2 WebView, 3 WebViewClient, 5 WebViewPoint, anything else X509Certificate. Types
     * 0, 2 and 5 take the callback from a PendingCallback, 3 and all other types from a
     * PendingReply.
     */
    override fun reply(reply: Any?) {
        when (type) {
            0 -> {
                val callback = (target as PendingCallback).callback
                // A list answer with more than one element is read as [code, message, details] and
                // sent as a ProxyApiError; a list of zero or one element leads to no call here.
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        PigeonReplies.sendError(ProxyApiError(code, message, details), "WebStorage", callback)
                    }
                } else {
                    // Any non-list answer, null included, is reported as a "channel-error" naming
                    // the WebStorage channel, with empty details.
                    PigeonReplies.sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebStorage.pigeon_newInstance'.",
                        "", "WebStorage", callback
                    )
                }
            }
            2 -> {
                val callback = (target as PendingCallback).callback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        PigeonReplies.sendError(ProxyApiError(code, message, details), "WebView", callback)
                    }
                } else {
                    // Same non-list handling as type 0, but naming the WebView channel.
                    PigeonReplies.sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance'.",
                        "", "WebView", callback
                    )
                }
            }
            3 -> {
                val callback = (target as PendingReply).callback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        PigeonReplies.sendError(ProxyApiError(code, message, details), "WebViewClient", callback)
                    }
                } else {
                    // Same non-list handling, naming the WebViewClient channel.
                    PigeonReplies.sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.",
                        "", "WebViewClient", callback
                    )
                }
            }
            5 -> {
                val callback = (target as PendingCallback).callback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        PigeonReplies.sendError(ProxyApiError(code, message, details), "WebViewPoint", callback)
                    }
                } else {
                    // Same non-list handling, naming the WebViewPoint channel.
                    PigeonReplies.sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.",
                        "", "WebViewPoint", callback
                    )
                }
            }
            else -> {
                // Every type not listed above, not just one, falls through to the X509Certificate
                // channel handling.
                val callback = (target as PendingReply).callback
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        PigeonReplies.sendError(ProxyApiError(code, message, details), "X509Certificate", callback)
                    }
                } else {
                    PigeonReplies.sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.",
                        "", "X509Certificate", callback
                    )
                }
            }
        }
    }
}
