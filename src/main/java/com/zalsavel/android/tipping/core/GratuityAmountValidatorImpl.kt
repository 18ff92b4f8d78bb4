/*
 * Computes the tip in hundredths of a percent, then checks the zero, below-total and over-maximum
 * cases in that order.
 */
package com.zalsavel.android.tipping.core

internal class GratuityAmountValidatorImpl : GratuityAmountValidator {

    override fun validateGratuity(
        tippingType: TippingType,
        gratuity: Long,
        originalAmount: Long,
        maxPercentage: Int
    ): GratuityAmountValidator.Result {
        // Tip relative to the original amount, in hundredths of a percent
        val gratuityPercentage = when(tippingType){
            TippingType.Extra -> gratuity * 10_000 / originalAmount
            TippingType.Total -> (gratuity-originalAmount) * 10_000 / originalAmount
        }

        // The order matters, because zero returns Skipped before any limit is checked. Example:
        // Extra with gratuity 300 on 1000 gives 3000, which is above 2500 for maxPercentage 25, so
        // the result is TooHigh.
        return when {
            gratuity < 0 -> throw AssertionError("Negative gratuity is not valid")
            gratuity == 0L -> GratuityAmountValidator.Result.Skipped
            gratuity < originalAmount && tippingType == TippingType.Total -> GratuityAmountValidator.Result.TooLow
            gratuityPercentage > maxPercentage * 100 -> GratuityAmountValidator.Result.TooHigh
            else -> GratuityAmountValidator.Result.Valid
        }
    }
}
