/*
 * Wraps a Lock so that a holder can release it. It never acquires the lock.
 */
package app.concurrent

import java.util.concurrent.locks.Lock

class ScopedLock(val lock: Lock) {

    fun release() {
        lock.unlock()
    }
}
