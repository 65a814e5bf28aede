package app.task

import app.bridge.TileRequest

/**
 * Hands a channel's reply on to one of several receivers, chosen by [kind].
 */
class TaskCallback(val kind: Int, val first: Any?, val second: Any?) {

    fun reply(reply: Any?) {
        // Kinds other than 14 are ignored.
        when (kind) {
            14 -> {
                val req = first as TileRequest
                // Only a one-element list counts as success; null or any other shape sets error
                // instead.
                if (reply is List<*> && reply.size == 1) {
                    req.tile = reply[0]
                } else {
                    req.error = "Unable to establish connection on channel: '$second'."
                }
            }
        }
    }
}
