/*
 * A thread priority paired with an optional StrictMode thread policy.
 */
package app.executors

import android.os.StrictMode

class ThreadConfig(val priority: Int, val policy: StrictMode.ThreadPolicy?)
