// Stand-in for the Flutter engine's editable text handler, which keeps the editing state for its listeners.
package io.flutter.plugin.editing

import android.view.View
import app.input.EditingState

/**
 * Keeps the state as a field, where Flutter's class is itself a SpannableStringBuilder holding the
 * text.
 */
class ListenableEditingState(var state: EditingState?, val view: View) {
    val listeners = mutableListOf<TextInputPlugin>()

    fun addListener(listener: TextInputPlugin) {
        listeners.add(listener)
    }

    fun removeListener(listener: TextInputPlugin) {
        listeners.remove(listener)
    }

    fun setEditingState(state: EditingState?) {
        this.state = state
    }
}
