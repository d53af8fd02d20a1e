package app.channel

import androidx.lifecycle.c0_2

// A LiveData that Dart refers to.
class LiveDataWrapper(val liveData: c0_2)
