/*
 * Shows a dialog with a title and two labelled text fields, each with its own starting text and
 * input type, and hands both entries to a subclass's onOkClicked when the positive button is
 * pressed. The dialog closes only when that method returns true, and the negative button always
 * closes it.
 */
package com.evvador.dialogs

import android.content.Context
import android.view.View
import android.widget.EditText

import com.evvador.R
import com.google.android.material.textfield.TextInputLayout

abstract class PromptDoubleDialog(
    context: Context,
    title: String?,
    label: String?,
    label2: String?,
    value: String?,
    value2: String?,
    type: Int,
    type2: Int
) : MyDialog(context, View.inflate(context, R.layout.prompt_double_dialog, null)) {

    init {
        //init title
        setTitle(title)

        //init first edit text
        val input1 = view.findViewById<EditText>(R.id.editText1)
        val editTextInputLayout1: TextInputLayout = view.findViewById(R.id.editTextInputLayout1)
        editTextInputLayout1.hint = label
        input1.setText(value)
        input1.requestFocus()
        input1.inputType = type

        //init second edit text
        val input2 = view.findViewById<EditText>(R.id.editText2)
        val editTextInputLayout2: TextInputLayout = view.findViewById(R.id.editTextInputLayout2)
        editTextInputLayout2.hint = label2
        input2.setText(value2)
        input2.inputType = type2

        // Both texts are read at click time, so they hold what the user typed. Returning false
        // from onOkClicked leaves the dialog open with both entries intact, which lets a subclass
        // reject input without losing it.
        setPositiveListener {
            if (this@PromptDoubleDialog.onOkClicked(input1.text.toString(), input2.text.toString()))
                dismiss()
        }
        setNegativeListener {
            dismiss()
        }
    }
    /*
    * Called when ok button is clicked
    * Return true if dialog should close
    * */
    abstract fun onOkClicked(input: String, input2: String): Boolean
}
