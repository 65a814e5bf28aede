/*
 * A global switch. ViewBridgeTest shows that logging is skipped while it is off.
 */
package app.sdk

object SdkGate {
    var enabled = true

    fun isEnabled(): Boolean {
        return enabled
    }
}
