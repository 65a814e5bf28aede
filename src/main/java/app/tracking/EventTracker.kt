package app.tracking

object EventTracker {
    val entries = mutableListOf<Any?>()
}
