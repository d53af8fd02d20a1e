package pigeonapi

// Result callback of a pigeon call.
interface ReplyChannel {
    fun prependResult(item: Any?)

    fun onError(e: Exception)
}
