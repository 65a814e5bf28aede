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

class j_2(@JvmField val a: View) {
    val b = a.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    lateinit var e: InputType
    var f: InputState? = null
    var h = f_2(null, a).also { it.a(this) }
    var i = false
    var p = false
    var m: Rect? = null
    var o: EditingState? = null
    var autofillDetails: InputState.Details? = null

    fun d() {
        a.context.getSystemService(AutofillManager::class.java)?.notifyViewExited(a)
    }

    fun e(state: InputState) {
        autofillDetails = state.details
    }
}
