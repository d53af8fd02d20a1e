/*
 * Stream use cases; DEFAULT is the only one and serves as the fallback.
 */
package camerainternal

enum class StreamUseCase { DEFAULT }
