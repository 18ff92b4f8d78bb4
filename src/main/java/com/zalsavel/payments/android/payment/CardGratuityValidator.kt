/*
 * Defines how a card gratuity is checked against a transaction. Every Result keeps the original
 * transaction as old, and Valid and Skipped also carry an updated transaction as new.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.tipping.core.GratuityAmountValidator

interface CardGratuityValidator {

    sealed class Result {

        abstract val old: TransactionInfo

        class Valid(val new: TransactionInfo, override val old: TransactionInfo) : Result()

        class Skipped(val new: TransactionInfo, override val old: TransactionInfo) : Result()

        /**
         * TooHigh and TooLow report the total amount, not only the extra tip.
         */
        class TooHigh(val gratuity: Long, override val old: TransactionInfo) : Result()

        class TooLow(val gratuity: Long, override val old: TransactionInfo) : Result()

        class Error(override val old: TransactionInfo) : Result()
    }

    fun validateGratuity(transaction: TransactionInfo, gratuity: Long?): Result

    companion object {
        internal fun create(): CardGratuityValidator {
            return CardGratuityValidatorImpl(GratuityAmountValidator.create())
        }
    }
}
