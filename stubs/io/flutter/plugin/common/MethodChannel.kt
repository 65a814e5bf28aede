// Stand-in for the Flutter engine's method channel, which a caller hands in.
package io.flutter.plugin.common

/**
 * An interface here; Flutter's MethodChannel is a class bound to a messenger and name.
 */
fun interface MethodChannel {
    fun invokeMethod(method: String, arguments: Any?, callback: Any?)
}
