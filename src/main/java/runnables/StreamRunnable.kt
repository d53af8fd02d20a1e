/*
 * Runnable whose role, fixed by the chosen constructor or by the role argument, picks one small
 * task, and each task ends by completing the StreamListener. Role 9 runs an action unless the
 * aborted flag is set. Role 15 marks a renderer config ready on the current thread. Role 20 waits
 * for an optional flash callback, role 21 installs a focus callback, and any other role installs a
 * zoom callback. An Exception thrown by a task goes to listener.setException instead of out of
 * run.
 */
package runnables

import app.plugin.bridge.FocusCallback
import app.plugin.bridge.RenderCallback
import completer.StreamListener
import functions.Action
import interop.FocusHolder
import interop.PipelineHolder
import interop.ZoomHolder
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import pixel.StateChecks
import render.GlRenderer
import zoom.ZoomCallback

// Runs one async start and completes its listener; each typed constructor fixes the role
class StreamRunnable private constructor(
    private val role: Int,
    private val first: Any?,
    private val second: Any?,
    private val listener: StreamListener
) : Runnable {
    constructor(aborted: AtomicBoolean, listener: StreamListener, action: Action) : this(9, aborted, action, listener)
    // Also takes an opengl.GlRendererAlt
    constructor(renderer: GlRenderer, callback: RenderCallback, listener: StreamListener) :
        this(15, renderer, callback, listener)
    /**
     * The caller's role selects the branch; only the flash reference is read, and the
     * PipelineHolder is not used in run.
     */
    constructor(holder: PipelineHolder, flash: AtomicReference<Any?>, listener: StreamListener, role: Int) :
        this(role, holder, flash, listener)
    constructor(holder: FocusHolder, listener: StreamListener, callback: FocusCallback, role: Int) :
        this(role, holder, callback, listener)
    constructor(holder: ZoomHolder, listener: StreamListener, callback: ZoomCallback, role: Int) :
        this(role, holder, callback, listener)

    override fun run() {
        try {
            when (role) {
                // Skipped once the listener has ended (cancelled)
                9 -> if (!(first as AtomicBoolean).get()) listener.set((second as Action).run())
                // Renderer init, on the renderer's thread
                15 -> with((first as GlRenderer).config) {
                    // Throws if init already ran, so a renderer is set up only once; the exception
                    // reaches listener.setException.
                    StateChecks.checkFlag(ready, false)
                    // thread is written before the atomic ready flag is set, so a reader that sees
                    // ready true also sees this thread.
                    thread = Thread.currentThread()
                    ready.set(true)
                    listener.set(null)
                }
                // Screen flash, on the main thread: the flash set in the reference calls back once lit
                20 -> {
                    // A null reference means there is no flash, and the listener completes at
                    // once; otherwise it completes only when the flash runs the given Runnable.
                    val flash = (second as AtomicReference<*>).get() as Consumer<Runnable>?
                    if (flash == null) listener.set(null) else flash.accept { listener.set(null) }
                }
                21 -> {
                    (first as FocusHolder).action = second as FocusCallback
                    listener.set(null)
                }
                else -> {
                    (first as ZoomHolder).zoom = second as ZoomCallback
                    listener.set(null)
                }
            }
        } catch (e: Exception) {
            listener.setException(e)
        }
    }
}
