package binding

import android.content.Context

// What the engine hands a plugin when it is attached.
class PluginBinding(val context: Context)
