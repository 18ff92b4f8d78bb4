/*
 * Describes the states a card reader passes through during a transaction, as interfaces that
 * concrete reader states implement. Except for ReadyForTransaction, every nested state extends
 * TransactionReaderStates, so code holding any of them can read the current TransactionInfo. The
 * states from Authorizing onward, except Failing, expose a TransactionConfig, and the approval
 * path also carries a TransactionApprovedPayload.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState

interface TransactionReaderStates : ReaderState.InTransaction {
    val transaction: TransactionInfo

    /**
     * Extends ReaderState directly rather than TransactionReaderStates, so it carries reader stats
     * and info but no transaction.
     */
    interface ReadyForTransaction : ReaderState {
        val stats: CardReaderStats
        val info: CardReaderInfo
    }

    interface TransactionStarted : TransactionReaderStates

    interface RequestingGratuity : TransactionReaderStates {
        val allowCents: Boolean
        val maxPercentage: Int
        val requestType: GratuityRequestType

        /**
         * Invalid gratuity value entered
         */
        interface GratuityValueInvalid : TransactionReaderStates {
            /**
             * GratuityValueInvalid is nested inside RequestingGratuity but does not extend it. It
             * therefore redeclares requestType itself and lacks allowCents and maxPercentage.
             */
            val error: GratuityValueError
            val requestType: GratuityRequestType
        }
    }

    /**
     * Selecting installment option
     */
    interface SelectingInstallment : TransactionReaderStates {

        /**
         * List of available installment options
         */
        val options: List<InstallmentOption>
    }

    /**
     * Transaction has a final amount to pay
     */
    interface HasFinalAmount : TransactionReaderStates

    /**
     * Fetching descriptors
     */
    interface FetchingDescriptors : TransactionReaderStates

    /**
     * Loaded descriptors
     */
    interface HasDescriptors : TransactionReaderStates {
        val descriptors: List<ByteArray>
    }

    /**
     * Preparing for payment
     */
    interface Preparing : TransactionReaderStates

    /**
     * Selecting accessibility mode
     */
    interface SelectingAccessibilityMode : TransactionReaderStates {
        /**
         * Requested accessibility mode
         */
        val mode: AccessibilityModeType

        /**
         * Available configs, for requested mode
         */
        val configs: List<AccessibilityModeConfig>
    }

    interface PinEntrance : TransactionReaderStates {
        val digits: Int
    }

    /**
     * Because it is a PinEntrance, an online PIN state also matches any is PinEntrance check and
     * exposes digits.
     */
    interface OnlinePinEntrance : PinEntrance

    interface WrongPin : TransactionReaderStates {
        val lastAttempt: Boolean
    }

    interface Authorizing : TransactionReaderStates {
        val transactionConfig: TransactionConfig
    }

    interface Validating : TransactionReaderStates {
        val transactionConfig: TransactionConfig
        /**
         * Validating and Approved both report isDetachedFromReader, while the other states after
         * authorization do not.
         */
        val isDetachedFromReader: Boolean
    }

    interface SignatureRequired : TransactionReaderStates {
        val transactionConfig: TransactionConfig
        val merchantInfo: MerchantInfo
        val payload: TransactionApprovedPayload
    }

    interface Approved : TransactionReaderStates {
        val transactionConfig: TransactionConfig
        val payload: TransactionApprovedPayload
        val isDetachedFromReader: Boolean
    }

    interface Declined : TransactionReaderStates {
        /**
         * Unlike the other states that carry it, this property is nullable, so a decline can be
         * reported without a TransactionConfig.
         */
        val transactionConfig: TransactionConfig?
        val reason: TransactionFailureReason
    }

    interface ApprovedMessage : TransactionReaderStates {
        val transactionConfig: TransactionConfig
        val payload: TransactionApprovedPayload
    }

    interface RemoveCard : TransactionReaderStates {
        val transactionConfig: TransactionConfig
        val payload: TransactionApprovedPayload
    }

    interface Completing : TransactionReaderStates {
        val transactionConfig: TransactionConfig
        val payload: TransactionApprovedPayload
    }

    /**
     * Has a reason but no TransactionConfig at all, unlike Declined, whose config is optional.
     */
    interface Failing : TransactionReaderStates {
        val reason: TransactionFailureReason
    }

    /**
     * Adds no data beyond the transaction itself.
     */
    interface Completed : TransactionReaderStates
}
