/*
 * A single result slot plus a one-shot latch, which FutureState.complete counts down.
 */
package app.executors

import java.util.concurrent.CountDownLatch

class ValueFuture {
    @Volatile
    var value: Any? = null
    val latch = CountDownLatch(1)
}
