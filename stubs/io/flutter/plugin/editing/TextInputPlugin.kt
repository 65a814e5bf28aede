// Stand-in for the Flutter engine's text input plugin, made with the View it serves.
package io.flutter.plugin.editing

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import app.input.EditingState
import app.input.InputState
import app.task.InputType

class TextInputPlugin(@JvmField val view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    lateinit var inputType: InputType
    var inputState: InputState? = null
    var handler = ListenableEditingState(null, view).also { it.addListener(this) }
    var restartPending = false
    var p = false
    var editableBounds: Rect? = null
    var lastEditingState: EditingState? = null
    var autofillDetails: InputState.Details? = null

    /**
     * Unlike the engine's plugin, reports the whole view's exit without checking that autofill is
     * needed.
     */
    fun notifyViewExited() {
        view.context.getSystemService(AutofillManager::class.java)?.notifyViewExited(view)
    }

    fun updateAutofill(state: InputState) {
        autofillDetails = state.details
    }
}
