/*
 * The exception a PendingMessage.Target declares for a message it fails to handle.
 */
package app.player

class MessageDeliveryException(message: String?) : Exception(message)
