/*
 * Adds a yes/no prompt to AlertDialog.Builder that asks whether to cancel a purchase and cannot be
 * dismissed by back or outside taps. The negative button calls its callback before dismissing, the
 * positive button dismisses first, and the builder is returned for chaining.
 */
@file:JvmName("CardPaymentActivityKt")

package com.zalsavel.payments.android.ui.payment

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.zalsavel.payments.android.ui.R

@Suppress("NOTHING_TO_INLINE")
internal inline fun AlertDialog.Builder.cancelPaymentPrompt(
        noinline onPositive: () -> Unit,
        noinline onNegative: () -> Unit,
): AlertDialog.Builder {
    setMessage(context.getString(R.string.cancel_purchase_text))
    setNegativeButton(context.getString(R.string.no)) { dialogInterface: DialogInterface, _ ->
        onNegative.invoke()
        dialogInterface.dismiss()
    }
    setPositiveButton(context.getString(R.string.yes)) { dialogInterface: DialogInterface, _ ->
        dialogInterface.dismiss()
        onPositive.invoke()
    }
    setCancelable(false)
    return this
}
