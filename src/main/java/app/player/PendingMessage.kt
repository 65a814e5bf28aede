/*
 * A message for a target. markProcessed is synchronized and makes delivered sticky, so once it is
 * true, a later call with false keeps it true.
 */
package app.player

class PendingMessage(val target: Target, val type: Int, val payload: Any?) {
    var isProcessed = false
    var isDelivered = false

    @Synchronized
    fun markProcessed(delivered: Boolean) {
        isDelivered = isDelivered || delivered
        isProcessed = true
    }

    fun interface Target {
        @Throws(MessageDeliveryException::class)
        fun handleMessage(type: Int, payload: Any?)
    }
}
