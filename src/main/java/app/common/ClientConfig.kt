/*
 * Sends a message over a named binary channel. The codec encodes it, the codec decodes the reply,
 * and the result goes to the TaskCallback when the messenger answers.
 */
package app.common

import app.bridge.MessageCodec
import app.task.TaskCallback
import io.flutter.plugin.common.BinaryMessenger

class ClientConfig(val messenger: BinaryMessenger, val name: String, val codec: MessageCodec, val taskQueue: Any?) {

    fun send(message: Any?, callback: TaskCallback) {
        messenger.send(name, codec.encode(message)) { reply -> callback.reply(codec.decode(reply)) }
    }
}
