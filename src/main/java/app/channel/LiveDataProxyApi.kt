package app.channel

import androidx.lifecycle.LifecycleOwner

// Proxy API of the LiveData objects Dart refers to; activity gives the current lifecycle owner.
class LiveDataProxyApi(val activity: Activity) {
    fun interface Activity {
        fun lifecycleOwner(): LifecycleOwner?
    }

    // Removes the observers that the current owner holds on the wrapped LiveData.
    fun remove(wrapper: LiveDataWrapper) {
        val owner = activity.lifecycleOwner() ?: throw IllegalStateException("LifecycleOwner must be set to remove LiveData observers.")
        wrapper.liveData.removeObservers(owner)
    }
}
