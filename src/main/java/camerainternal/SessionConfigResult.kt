package camerainternal

// What the combination query suggests: specs for the new configs and the attached surfaces, and
// the session's frame-rate limit.
class SessionConfigResult(
    @JvmField val newUseCaseSpecs: HashMap<Any, StreamSpecInfo>,
    @JvmField val attachedSurfaceSpecs: HashMap<Any, StreamSpecInfo>,
    @JvmField val frameRateLimit: Int,
)
