/*
 * Values gathered so far (null until set) and futures that are still pending.
 */
package app.providers

import app.futures.ResultFuture

class Collector {
    var values: MutableList<Any?>? = null
    val pending = mutableListOf<ResultFuture>()
}
