package concurrent

import java.util.concurrent.CompletableFuture

class ListenableResult : CompletableFuture<Any?>()
