/*
 * A single-method interface, usable as a lambda, that receives one result, which may be null.
 */
package app.callbacks

fun interface ResultCallback {
    fun onResult(value: Any?)
}
