/*
 * Turns a raw gratuity entry into a validation result. A missing gratuity configuration gives
 * Error, and a null entry is Skipped with a zero tip. Otherwise the entry is read according to the
 * configured style and checked by GratuityAmountValidator against the amount and the maximum
 * percentage.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.tipping.core.GratuityAmountValidator
import com.zalsavel.android.tipping.core.TippingType

internal class CardGratuityValidatorImpl(private val gratuityAmountValidator: GratuityAmountValidator) : CardGratuityValidator {
    override fun validateGratuity(transaction: TransactionInfo, gratuity: Long?): CardGratuityValidator.Result {

        val configuration = transaction.paymentConfiguration.gratuityConfiguration ?: return CardGratuityValidator.Result.Error(transaction)

        if (gratuity == null) {
            return CardGratuityValidator.Result.Skipped(
                    transaction.mutate(transaction.amount, GratuityInfo.Value(0)),
                    transaction)
        }

        // Extra style treats the entry as a tip on top and Total style as the whole amount. For
        // example, amount 1000 and entry 1200 give total 1200 and extra 200 for Total, but total
        // 2200 and extra 1200 for Extra.
        val total = when (configuration.style) {
            GratuityRequestType.Extra -> transaction.amount + gratuity
            GratuityRequestType.Total -> gratuity
        }

        val extra = when (configuration.style) {
            GratuityRequestType.Extra -> gratuity
            GratuityRequestType.Total -> gratuity - transaction.amount
        }

        val tippingType = when (configuration.style) {
            GratuityRequestType.Extra -> TippingType.Extra
            GratuityRequestType.Total -> TippingType.Total
        }

        // A null answer maps to Error. Rejected entries report the total, and only Valid applies
        // the new total with the extra as the tip.
        return when (gratuityAmountValidator.validateGratuity(tippingType, gratuity, transaction.amount, configuration.maxPercentage)) {
            null -> CardGratuityValidator.Result.Error(transaction)
            GratuityAmountValidator.Result.Skipped -> CardGratuityValidator.Result.Skipped(
                    transaction.mutate(transaction.amount, GratuityInfo.Value(0)),
                    transaction)
            GratuityAmountValidator.Result.TooLow -> CardGratuityValidator.Result.TooLow(total, transaction)
            GratuityAmountValidator.Result.TooHigh -> CardGratuityValidator.Result.TooHigh(total, transaction)
            GratuityAmountValidator.Result.Valid -> CardGratuityValidator.Result.Valid(
                    transaction.mutate(total, GratuityInfo.Value(extra)), transaction)
        }
    }
}
