// Stand-in for the Flutter engine's editable text handler, which keeps the editing state for its listeners.
package io.flutter.plugin.editing

import android.view.View
import app.input.EditingState

class f_2(var state: EditingState?, val view: View) {
    val listeners = mutableListOf<j_2>()

    fun a(listener: j_2) {
        listeners.add(listener)
    }

    fun e(listener: j_2) {
        listeners.remove(listener)
    }

    fun f(state: EditingState?) {
        this.state = state
    }
}
