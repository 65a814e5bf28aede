/*
 * Tracks an EditText's latest text. afterTextChanged stores it, and attachTo removes this watcher
 * before adding it, so the watcher is never registered twice on the same view.
 */
package app.watchers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class InputWatcher : TextWatcher {
    var text: String? = null

    fun attachTo(text: EditText) {
        text.removeTextChangedListener(this)
        text.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // A null editable stores null.
        text = s?.toString()
    }
}
