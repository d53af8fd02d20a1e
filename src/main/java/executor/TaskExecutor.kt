package executor

import java.util.concurrent.Executor

// The camera's callback executor: runs tasks on the delegate.
class TaskExecutor(delegate: Executor) : Executor by delegate
