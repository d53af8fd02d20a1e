package pigeon

// Native instances by the identifiers Dart gave them.
class InstanceManager {
    val instances = HashMap<Long, Any>()

    fun addDartCreatedInstance(identifier: Long, instance: Any) {
        require(identifier !in instances) { "Identifier has already been added: $identifier" }
        instances[identifier] = instance
    }
}
