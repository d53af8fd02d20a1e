package u8

import android.view.View

// A view predicate.
interface c_2 {
    fun b(view: View): Boolean
}
