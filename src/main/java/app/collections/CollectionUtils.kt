/*
 * A membership test that treats a null collection as holding nothing.
 */
package app.collections

object CollectionUtils {

    fun containsItem(collection: Collection<*>?, item: Any?): Boolean {
        return collection != null && collection.contains(item)
    }
}
