/*
 * Holds the back-invocation dispatcher that BackCallbacks.addObserverForBackInvoker copies from an
 * activity.
 */
package app.backnav

import android.window.OnBackInvokedDispatcher

class BackCallback {
    var invoker: OnBackInvokedDispatcher? = null
}
