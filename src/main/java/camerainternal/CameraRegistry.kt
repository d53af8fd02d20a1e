package camerainternal

// Every camera's state, read and written under lock.
class CameraRegistry {
    @JvmField
    val lock = Any()

    @JvmField
    val cameraStates = HashMap<Any, CameraStateEntry>()
}
