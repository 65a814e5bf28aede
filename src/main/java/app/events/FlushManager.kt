/*
 * Keeps one event session per key in a shared store. When a flush runs, it sends each non-empty
 * session through TaskRunnable kind 14. A flush starts either from a direct call or from the
 * single-thread scheduler through flushRunnable.
 */
package app.events

import app.dispatch.TaskRunnable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

object FlushManager {
    val store = Store()
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * EventTaskTest expects one pending flush at a time. flushRunnable clears this field before it
     * flushes, so a later event can schedule another.
     */
    var scheduledFlush: ScheduledFuture<*>? = null
    val flushRunnable = Runnable {
        scheduledFlush = null
        flush(0)
    }

    fun flush(reason: Int) {
        // The entries are copied under the store's lock, so the sends happen without holding it.
        val sessions = synchronized(store) { store.sessions.toList() }
        for ((key, session) in sessions) {
            if (session.events.isNotEmpty()) {
                TaskRunnable(14, key, session).run()
            }
        }
    }

    class Store {
        val sessions = mutableMapOf<AccessTokenAppId, Session>()

        fun find(key: AccessTokenAppId): Session? {
            // Creates and stores an empty session for an unknown key, so the result is never null.
            return sessions.getOrPut(key) { Session() }
        }

        fun sessionCount(): Int {
            // Counts events across all sessions, not the number of sessions.
            return sessions.values.sumOf { it.events.size }
        }
    }
}
