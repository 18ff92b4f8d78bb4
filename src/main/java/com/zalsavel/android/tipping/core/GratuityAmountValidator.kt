/*
 * Classifies a gratuity against a maximum percentage of the original amount, and create returns
 * the internal implementation.
 */
package com.zalsavel.android.tipping.core

interface GratuityAmountValidator {

    enum class Result {
        Valid,
        Skipped,
        TooHigh,
        TooLow,
    }

    fun validateGratuity(tippingType: TippingType, gratuity: Long, originalAmount: Long, maxPercentage: Int): Result

    companion object {
        fun create(): GratuityAmountValidator = GratuityAmountValidatorImpl()
    }
}
