package components

// A component container: one instance per registered class.
class ComponentSource(private val components: Map<Class<*>, Any>) {
    fun get(cls: Class<*>): Any? = components[cls]
}
