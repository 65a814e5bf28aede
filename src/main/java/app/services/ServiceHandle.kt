/*
 * Each handle registers itself by label on construction, and a later handle with the same label
 * replaces the earlier one. get throws for an unknown label, and close throws on a second call.
 */
package app.services

class ServiceHandle(val label: String) {
    private var closed = false

    init {
        handles[label] = this
    }

    fun close() {
        check(!closed) { "$label is already closed" }
        closed = true
    }

    companion object {
        private val handles = mutableMapOf<String, ServiceHandle>()

        fun get(label: String): ServiceHandle {
            return handles[label] ?: throw IllegalStateException("No service registered under $label")
        }
    }
}
