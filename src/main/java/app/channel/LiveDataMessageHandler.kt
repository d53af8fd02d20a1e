/*
 * Serves bridged LiveData calls, with kind choosing the operation. Kind 0 attaches the given
 * observer to the wrapped LiveData under the proxy activity's lifecycle owner. Kind 1 asks the
 * proxy to remove the wrapper, and any other kind returns the LiveData's current value. Every call
 * replies once, either with a one-element list or with a three-element error list.
 */
package app.channel

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.plugin.bridge.MessageHandler
import app.plugin.bridge.Reply

/**
 * Proxy api to allow the dart side to observe LiveData.
 */
class LiveDataMessageHandler(val proxy: LiveDataProxyApi, val kind: Int) : MessageHandler {

    /**
     * The argument casts run before each try, so a malformed message throws out of onMessage
     * instead of producing an error reply.
     */
    override fun onMessage(message: Any?, reply: Reply) {
        when (kind) {
            0 -> {
                val args = message as List<Any?>
                val wrapperArg = args[0] as LiveDataWrapper
                val observerArg = args[1] as Observer<Any?>
                val wrapped: List<Any?> = try {
                    // Observing needs a lifecycle owner. If the activity has none, the
                    // IllegalStateException thrown here is caught below and sent back as an error
                    // reply.
                    val lifecycleOwner: LifecycleOwner? = proxy.activity.lifecycleOwner()
                    if (lifecycleOwner == null) {
                        throw IllegalStateException("LifecycleOwner must be set to observe a LiveData instance.")
                    }
                    wrapperArg.liveData.observe(lifecycleOwner, observerArg)
                    // A list holding only null is the success reply for calls that produce no
                    // value.
                    listOf(null)
                } catch (exception: Throwable) {
                    if (exception is FlutterError) {
                        listOf(exception.code, exception.message, exception.details)
                    } else {
                        listOf(
                            exception::class.java.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
                        )
                    }
                }
                reply.reply(wrapped)
            }
            1 -> {
                val args = message as List<Any?>
                val wrapperArg = args[0] as LiveDataWrapper
                val wrapped: List<Any?> = try {
                    // Whatever proxy.remove throws is caught and sent back as an error reply, just
                    // as in the other branches.
                    proxy.remove(wrapperArg)
                    listOf(null)
                } catch (exception: Throwable) {
                    if (exception is FlutterError) {
                        listOf(exception.code, exception.message, exception.details)
                    } else {
                        listOf(
                            exception::class.java.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
                        )
                    }
                }
                reply.reply(wrapped)
            }
            else -> {
                val args = message as List<Any?>
                val wrapperArg = args[0] as LiveDataWrapper
                val wrapped: List<Any?> = try {
                    // Replies with whatever the LiveData holds right now, which is null if no
                    // value has been set yet.
                    listOf(wrapperArg.liveData.value)
                } catch (exception: Throwable) {
                    if (exception is FlutterError) {
                        listOf(exception.code, exception.message, exception.details)
                    } else {
                        listOf(
                            exception::class.java.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
                        )
                    }
                }
                reply.reply(wrapped)
            }
        }
    }
}
