/*
 * Single-method callback that receives an Android Intent; usable as a lambda.
 */
package store

import android.content.Intent

fun interface IntentHandler {
    fun handle(intent: Intent)
}
