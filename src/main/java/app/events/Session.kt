/*
 * An ordered list of events waiting to be sent for one key. EventSender clears it after a 200
 * reply.
 */
package app.events

class Session {
    val events = mutableListOf<AppEvent>()

    fun add(event: AppEvent) {
        events.add(event)
    }
}
