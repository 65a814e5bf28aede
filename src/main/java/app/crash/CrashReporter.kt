/*
 * Logs a failure, then adds the failing class to a shared set. From then on isDisabled reports
 * that class as off, and nothing in this object removes it.
 */
package app.crash

import android.util.Log

object CrashReporter {
    val disabled = mutableSetOf<Class<*>>()

    fun handleError(t: Throwable, cls: Class<*>) {
        Log.e("CrashReporter", "Error in " + cls.name, t)
        disabled.add(cls)
    }

    fun isDisabled(cls: Class<*>): Boolean {
        return cls in disabled
    }
}
