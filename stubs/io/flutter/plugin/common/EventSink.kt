// Stand-in for the Flutter engine's event sink, which a caller hands in.
package io.flutter.plugin.common

fun interface EventSink {
    /**
     * Only success here; Flutter's EventSink also has error and endOfStream.
     */
    fun success(event: Any?)
}
