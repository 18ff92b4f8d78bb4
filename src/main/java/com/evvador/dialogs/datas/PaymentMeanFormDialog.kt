/*
 * Provides a form dialog for creating or editing a payment mean, with a name, a list of float
 * values and a cash-drawer flag. The constructor wires the buttons and, when given an existing
 * mean, fills the fields from it. valid() builds a fresh PaymentMean from the fields and passes it
 * to handleEdit, which each subclass implements.
 */
package com.evvador.dialogs.datas

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.evvador.R
import com.evvador.datas.payment.PaymentMean
import com.evvador.dialogs.MyDialog
import com.evvador.tools.Tools

import java.util.Locale

abstract class PaymentMeanFormDialog(ctx: Context?, paymentMean: PaymentMean?) : MyDialog(
    ctx, View.inflate(ctx, R.layout.payment_mean_dialog, null)
) {

    protected var dialog: AlertDialog? = null
    protected var paymentMean: PaymentMean? = null
    protected var isEditing = false

    // layout for manually add payment mean
    protected var name: EditText
    protected var valuesEditText: EditText
    protected var check: CheckBox

    init {

        this.paymentMean = paymentMean
        // Passing a non-null mean switches the dialog to edit mode, which keeps that mean's id
        // when saving.
        if (paymentMean != null) isEditing = true


        // form fields of the dialog layout
        val v = view
        name = v.findViewById(R.id.editText1)
        valuesEditText = v.findViewById(R.id.valuesEditText)
        check = v.findViewById(R.id.checkBox1)


        setNegativeListener { dismiss() }

        setPositiveListener { valid() }

        // Pressing Done on the keyboard in the values field also submits the form.
        valuesEditText.setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dialog!!.dismiss()
                valid()
                return@OnEditorActionListener true
            }
            false
        })

        // if editing a payment mean, fill the fields with its current values
        if (isEditing && this.paymentMean != null) {
            name.setText(this.paymentMean!!.name)
            // The values are shown joined with ";".
            valuesEditText.setText(Tools.implodeFloat(";", this.paymentMean!!.values))
            check.isChecked = this.paymentMean!!.canTriggerCashDrawer()
        }

    }

    fun valid() {

        try {
            // create payment mean
            var pm: PaymentMean
            // An edited mean keeps its id, while a new one gets -1. The name is trimmed and
            // upper-cased, so " cash " becomes "CASH".
            if (isEditing) pm = PaymentMean(paymentMean!!.id, name.text.toString().trim { it <= ' ' }.uppercase(Locale.getDefault()))
            else pm = PaymentMean(-1, name.text.toString().trim { it <= ' ' }.uppercase(Locale.getDefault()))
            pm.setValues(Tools.explodeFloat(valuesEditText.text.toString()))
            pm.setTriggerCashDrawer(check.isChecked)
            // The dialog is dismissed before handleEdit runs. If building the mean throws, the
            // dialog stays open and handleEdit is not called.
            dismiss()

            handleEdit(pm)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Receives the newly built mean; subclasses decide what to do with it.
     */
    abstract fun handleEdit(pm: PaymentMean)
}
