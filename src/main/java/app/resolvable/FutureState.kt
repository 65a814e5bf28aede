/*
 * Completes ValueFutures. casValue sets the value under the future's monitor only when the current
 * value is, by identity, the expected one. complete counts down the latch that waiters block on.
 */
package app.resolvable

import app.executors.ValueFuture

object FutureState {
    val NULL_VALUE = Any()
    val atomicHelper = AtomicHelper()

    fun complete(future: ValueFuture) {
        future.latch.countDown()
    }

    class AtomicHelper {

        fun casValue(future: ValueFuture, expect: Any?, update: Any?): Boolean {
            synchronized(future) {
                if (future.value !== expect) return false
                future.value = update
                return true
            }
        }
    }
}
