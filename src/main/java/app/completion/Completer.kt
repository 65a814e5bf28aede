/*
 * Fails a ValueFuture. It stores the throwable only while the value is still null, then releases
 * waiters through the latch, so a second fail changes nothing.
 */
package app.completion

import app.executors.ValueFuture
import app.resolvable.FutureState

class Completer(val future: Any?) {

    fun fail(e: Throwable) {
        val valueFuture = future as ValueFuture
        if (FutureState.atomicHelper.casValue(valueFuture, null, e)) {
            FutureState.complete(valueFuture)
        }
    }
}
