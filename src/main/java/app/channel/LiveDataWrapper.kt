package app.channel

import androidx.lifecycle.LiveData

// A LiveData that Dart refers to.
class LiveDataWrapper(val liveData: LiveData)
