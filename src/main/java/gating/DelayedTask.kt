package gating

import java.util.concurrent.Executor

// kind 0 (FlowGate, frame): hands the frame to the gate's sink; else (Executor, Runnable): runs it there.
class DelayedTask(private val kind: Int, private val first: Any, private val second: Any) : Runnable {
    override fun run() {
        if (kind == 0) (first as FlowGate).sink.accept(second) else (first as Executor).execute(second as Runnable)
    }
}
