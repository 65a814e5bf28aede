/*
 * Holds a reference to one EditText.
 */
package app.input

import android.widget.EditText

class EditTextWrapper(val text: EditText)
