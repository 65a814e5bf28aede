/*
 * Hands out increasing ids starting at 1, atomically across threads.
 */
package app.mediautil

import java.util.concurrent.atomic.AtomicInteger

class IdSource {
    private val lastId = AtomicInteger()

    fun nextId(): Int {
        return lastId.incrementAndGet()
    }
}
