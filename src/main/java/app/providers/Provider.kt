/*
 * Holds a handler and a value. The value starts as the UNSET sentinel, so "no value yet" differs
 * from a stored null.
 */
package app.providers

import app.futures.ResultFuture

class Provider(var holder: Handler?) {
    var value: Any? = UNSET

    fun interface Handler {
        fun handle(future: ResultFuture)
    }

    companion object {
        val UNSET = Any()
    }
}
