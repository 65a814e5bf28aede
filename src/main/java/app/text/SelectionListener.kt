/*
 * Indexed entries with offsets, lookup by offset, and a selection callback.
 */
package app.text

interface SelectionListener {
    fun getCount(): Int

    fun getOffsetAt(index: Int): Long

    fun getEntries(offset: Long): List<*>

    fun onSelected(index: Int)

    fun resolveOffset(offset: Long): Int
}
