package com.zalsavel.ui.text

import com.zalsavel.ui.components.totalamount.OttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountCurrencyPosition
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formats amounts given in the currency's minor units (cents) the way the locale writes money:
 * 1050 EUR is "10,50 €" in France and "€10.50" in Ireland.
 */
class CurrencyFormatter private constructor(private val currency: Currency, private val locale: Locale) {

    private val format: NumberFormat = NumberFormat.getCurrencyInstance(locale).apply { currency = this@CurrencyFormatter.currency }

    /**
     * With EUR (2 digits), 1050 becomes 10.50; with JPY (0 digits), 1050 stays 1050.
     * Pseudo-currencies report -1 digits and are treated as 0.
     */
    private fun toMajor(minorUnits: Long): BigDecimal =
        BigDecimal.valueOf(minorUnits, currency.defaultFractionDigits.coerceAtLeast(0))

    fun format(minorUnits: Long): String = format.format(toMajor(minorUnits))

    /**
     * The same text split in number and symbol, with the side the locale puts the symbol on.
     */
    fun formatAsOttoAmount(minorUnits: Long): OttoAmount {
        val symbol = currency.getSymbol(locale)
        // A clone with an empty symbol, so the shared format used by format() keeps its symbol.
        // The symbols getter returns a copy, so the changed copy must be set back.
        val number = (format.clone() as NumberFormat).apply {
            (this as? DecimalFormat)?.let { decimal ->
                decimal.decimalFormatSymbols = decimal.decimalFormatSymbols.apply { currencySymbol = "" }
            }
        }.format(toMajor(minorUnits)).replace('\u00a0', ' ').trim()
        // The symbol's side is read from how the locale formats zero.
        val symbolFirst = format.format(0).trim().startsWith(symbol)
        return OttoAmount(number, symbol, if (symbolFirst) OttoTotalAmountCurrencyPosition.START else OttoTotalAmountCurrencyPosition.END)
    }

    class Builder {
        private var currency: Currency? = null
        private var locale: Locale = Locale.getDefault()

        fun currency(currency: Currency) = apply { this.currency = currency }
        fun locale(locale: Locale) = apply { this.locale = locale }
        /**
         * A currency is required. The locale defaults to the device locale at the time the Builder
         * was made.
         */
        fun build() = CurrencyFormatter(requireNotNull(currency) { "Currency must be set" }, locale)
    }
}
