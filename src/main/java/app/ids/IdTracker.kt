/*
 * Global sets of blocked and seen ids, a counter and a list. EventTaskTest drives them through
 * TaskRunnable kind 17.
 */
package app.ids

object IdTracker {
    val blocked = mutableSetOf<Int>()
    val seen = mutableSetOf<Int>()
    var count = 0
    private val list = mutableListOf<Any?>()

    fun getList(): MutableList<Any?> {
        return list
    }
}
