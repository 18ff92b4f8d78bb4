/*
 * Declares the reader state manager for gratuity: the states it can report, the status a gratuity
 * request ends with, and the commands that drive it. These commands run from requesting a tip on
 * the reader or in the app, through setting the value or showing an error, to cancelling or
 * failing the transaction.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

interface GratuityManager : ReaderStateManager {

    interface State : TransactionReaderStates.RequestingGratuity {

        interface HasGratuityValue : TransactionReaderStates
        interface ShowingError : TransactionReaderStates.RequestingGratuity.GratuityValueInvalid
        interface CancelGratuityRequested : TransactionReaderStates.RequestingGratuity

        /**
         * Reports the entered gratuity together with the status that tells how the request ended.
         */
        interface GratuityProvided : State {
            val gratuity: Long
            val status: GratuityStatus
        }
    }

    enum class GratuityStatus {
        Ok,
        Timeout,
        Canceled,
        GeneralError
    }

    sealed class Command : ReaderCommand {

        /**
         * Carries the request style, the percentage cap and the cents flag, alongside a
         * ParametrisedCommand.Builder; the in-app variant below has no builder.
         */
        class RequestGratuity(val transaction: TransactionInfo, val requestType: GratuityRequestType, val maxPercentage: Int, val allowCents: Boolean, val command: ParametrisedCommand.Builder) : Command() {
            override fun toString(): String {
                return "GratuityManager.RequestGratuity" + "(${requestType.name}"
            }
        }

        class RequestInAppGratuity(val transaction: TransactionInfo, val requestType: GratuityRequestType, val maxPercentage: Int, val allowCents: Boolean) : Command() {
            override fun toString(): String {
                return "GratuityManager.RequestInAppGratuity" + "(${requestType.name}"
            }
        }

        class SetGratuityValue(val transaction: TransactionInfo) : Command() {
            override fun toString(): String {
                return "GratuityManager.SetGratuityValue"
            }
        }

        /**
         * The later commands name the transaction only by UUID, while SetGratuityValue carries the
         * whole updated TransactionInfo.
         */
        class ShowErrorMessage(val transactionId: UUID, val message: String, val error: GratuityValueError) : Command() {
            override fun toString(): String {
                return "GratuityManager.ShowErrorMessage($error)"
            }
        }

        class CancelGratuity(val transactionId: UUID, val reason: TransactionFailureReason) : Command() {
            override fun toString(): String {
                return "GratuityManager.CancelGratuity"
            }
        }

        class Failed(val transactionId: UUID, val reason: TransactionFailureReason) : Command() {
            override fun toString(): String {
                return "GratuityManager.Failed"
            }
        }

    }
}
