/*
 * Turns any object into bytes with Java serialization and back again, for the binary messages that
 * ClientConfig sends and receives. The companion object holds one shared instance.
 */
package app.bridge

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class MessageCodec {

    fun encode(message: Any?): ByteArray {
        val bytes = ByteArrayOutputStream()
        // The message must be Serializable or null, or writeObject throws. Closing the stream
        // through use flushes it before the bytes are read.
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return bytes.toByteArray()
    }

    fun decode(bytes: ByteArray?): Any? {
        // A null reply decodes to null and never reaches the ObjectInputStream constructor.
        if (bytes == null) return null
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }

    companion object {
        val instance = MessageCodec()
    }
}
