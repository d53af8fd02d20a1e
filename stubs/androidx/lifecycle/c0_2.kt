// Stand-in for androidx LiveData (obfuscated c0_2): a value whose changes reach the observers of started owners.
package androidx.lifecycle

open class c0_2 {
    private var value: Any? = null
    private val observers = LinkedHashMap<Observer<Any?>, LifecycleOwner>()

    fun observe(owner: LifecycleOwner, observer: Observer<Any?>) {
        if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) observers[observer] = owner
    }

    fun removeObservers(owner: LifecycleOwner) = observers.values.removeAll { it === owner }

    fun d(): Any? = value

    fun i(value: Any?) {
        this.value = value
        for ((observer, owner) in observers.entries.toList()) {
            if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) observer.onChanged(value)
        }
    }
}
