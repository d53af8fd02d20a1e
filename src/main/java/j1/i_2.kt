package j1

import futures.FutureCompleter
import java.util.concurrent.Executor

class i_2 : FutureCompleter() {
    fun a(listener: Runnable, executor: Executor) = addListener(listener, executor)
}
