package com.zalsavel.payments.android.ui.util

import android.app.Activity
import android.app.Dialog
import com.zalsavel.payments.android.ui.R
import com.zalsavel.ui.components.totalamount.OttoAmount
import com.zalsavel.ui.text.CurrencyFormatter
import java.util.Currency
import java.util.Locale

/**
 * Formats an amount in minor units (1050 in EUR gives "10,50 €" or "€10.50" by locale).
 */
internal fun formatCurrency(currency: Currency, amount: Long): String =
    CurrencyFormatter.Builder().currency(currency).locale(Locale.getDefault()).build().format(amount)

internal fun formatCurrencyAsOttoAmount(currency: Currency, amount: Long): OttoAmount =
    CurrencyFormatter.Builder().currency(currency).locale(Locale.getDefault()).build().formatAsOttoAmount(amount)

@JvmName("formatAsOttoAmount")
internal fun Currency.formatCurrencyAsOttoAmount(amount: Long): OttoAmount = formatCurrencyAsOttoAmount(this, amount)

/**
 * The card brand mark shown beside the last digits; brands without their own mark get the plain
 * card icon.
 */
internal fun getDingbatForCardType(cardType: String?): Int = when (cardType?.uppercase(Locale.ROOT)) {
    "VISA" -> R.drawable.zalsavel_dingbat_visa
    "MASTERCARD", "MAESTRO" -> R.drawable.zalsavel_dingbat_mastercard
    "AMEX", "AMERICAN_EXPRESS" -> R.drawable.zalsavel_dingbat_amex
    else -> R.drawable.otto_icon_symbols_card_m
}

/**
 * Shows the dialog unless the activity is already going away (showing then would leak the window).
 */
internal fun Dialog.show(activity: Activity) {
    // show() here resolves to Dialog's own member, which wins over this extension, so the call
    // does not recurse. isShowing stops a second show.
    if (!activity.isFinishing && !activity.isDestroyed && !isShowing) show()
}
