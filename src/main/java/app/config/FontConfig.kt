/*
 * A global flush-behavior value. EventTaskTest sets it to 2 to keep a large batch from flushing at
 * once.
 */
package app.config

object FontConfig {
    var flushBehavior = 0

    fun flushBehavior(): Int {
        return flushBehavior
    }
}
