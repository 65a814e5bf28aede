// Stand-in for the Flutter engine's binary messenger, which a caller hands in.
package io.flutter.plugin.common

fun interface BinaryMessenger {
    /**
     * Takes byte arrays and a lambda, where Flutter's uses ByteBuffer and BinaryReply.
     */
    fun send(channel: String, message: ByteArray, reply: (ByteArray?) -> Unit)
}
