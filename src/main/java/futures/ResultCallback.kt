/*
 * Gets a future's outcome: onResult with its value, otherwise onFailure.
 */
package futures

interface ResultCallback {
    fun onResult(result: Any?)

    fun onFailure(t: Throwable)
}
