package camerainternal

// Implementation options of a stream spec.
class ImplementationOptions(options: Map<String, Any?>) : CameraSettings(options)
