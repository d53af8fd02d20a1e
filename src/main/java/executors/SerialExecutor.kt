package executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

// Runs tasks one at a time, in order, on one background thread.
class SerialExecutor : Executor by Executors.newSingleThreadExecutor({ Thread(it, "WM.serial").apply { isDaemon = true } })
