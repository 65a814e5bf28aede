/*
 * Copies an activity's back-invoked dispatcher into a BackCallback. It registers no callback with
 * that dispatcher.
 */
package app.backnav

import androidx.fragment.app.FragmentActivity

object BackCallbacks {

    fun addObserverForBackInvoker(activity: FragmentActivity, callback: BackCallback) {
        callback.invoker = activity.onBackInvokedDispatcher
    }
}
