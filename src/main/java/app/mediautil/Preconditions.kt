/*
 * Throws an IllegalArgumentException with no message when a check is false, and logs errors at
 * error level together with a throwable.
 */
package app.mediautil

import android.util.Log

object Preconditions {

    fun checkArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    fun logError(tag: String, message: String, t: Throwable) {
        Log.e(tag, message, t)
    }
}
