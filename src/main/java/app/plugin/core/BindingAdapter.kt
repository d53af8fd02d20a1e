package app.plugin.core

import android.content.Context

// Keeps the application context behind a plugin binding.
class BindingAdapter(@JvmField val context: Context) {
    companion object {
        @JvmStatic
        fun fromContext(context: Context) = BindingAdapter(context.applicationContext)
    }
}
