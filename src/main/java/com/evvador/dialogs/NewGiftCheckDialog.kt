/*
 * Collects a new gift check's reference, validity and amount, and hands them to the abstract
 * onOkClicked once both numbers parse and the reference is non-empty; a parse failure shows an
 * error toast and keeps the dialog open.
 */
package com.evvador.dialogs

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.evvador.R
import com.evvador.tools.Tools

abstract class NewGiftCheckDialog(activity: Activity) : MyDialog(
    activity, View.inflate(
        activity,
        R.layout.dialog_gift_check,
        null
    ), R.string.valid, R.string.back, R.string.action_cancel, Gravity.CENTER
) {
    init {
        setTitle(activity.getString(R.string.new_check_card))

        val giftCheckReference = findViewById<EditText>(R.id.giftCheckReference)
        val giftCheckValidity = findViewById<EditText>(R.id.giftCheckValidity)
        val giftCheckAmount = findViewById<EditText>(R.id.giftCheckAmount)

        setPositiveListener {
            val reference = giftCheckReference.text.toString()
            try {
                // Validity must be a whole number: "12" gives 12, while "12.5" or a blank field
                // throws NumberFormatException and reaches the toast.
                val validity = giftCheckValidity.text.toString().toInt()
                // Both numbers are parsed before the reference is checked, so bad numbers raise
                // the error even when the reference is blank, and a blank reference with valid
                // numbers does nothing.
                val amount = Tools.round(giftCheckAmount.text.toString().toFloat(), 2)
                if (reference.isNotEmpty()) {
                    onOkClicked(reference,validity,amount)
                }
            } catch (e: NumberFormatException) {
                Toast.makeText(context, context.getString(R.string.error_entry), Toast.LENGTH_LONG)
                    .show()
            }
        }

        setNegativeListener{
            dismiss()
        }
    }

    abstract fun onOkClicked(reference: String, validity: Int, amount: Float): Boolean

    companion object {
        const val TAG = "NewGiftCheckDialog"
    }
}
