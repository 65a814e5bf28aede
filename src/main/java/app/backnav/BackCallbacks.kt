package app.backnav

import androidx.fragment.app.D_2

object BackCallbacks {

    fun addObserverForBackInvoker(activity: D_2, callback: BackCallback) {
        callback.invoker = activity.onBackInvokedDispatcher
    }
}
