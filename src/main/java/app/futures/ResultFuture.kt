/*
 * An already-completed future: get returns the constructor value without blocking.
 */
package app.futures

class ResultFuture(val value: Any?) {

    fun get(): Any? {
        return value
    }
}
