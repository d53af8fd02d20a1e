package camerainternal

// Tags attached to a capture, by name.
class TagSet(val tags: Map<String, Any?>)
