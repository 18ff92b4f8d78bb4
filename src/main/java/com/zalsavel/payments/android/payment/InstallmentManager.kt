package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

/**
 * Lets the cardholder choose the card account and the number of installments before the amount is
 * final.
 */
interface InstallmentManager : ReaderStateManager {

    interface State {
        interface WaitingForInstallment : TransactionReaderStates.SelectingInstallment

        interface InstallmentSelected : TransactionReaderStates {
            val option: InstallmentOption
        }
    }

    sealed class Command : ReaderCommand {
        class WaitForInstallment(val id: UUID, val options: List<InstallmentOption>, val message: String) : Command() {
            override fun toString(): String = "InstallmentManager.WaitForInstallment[${options.size}]"
        }

        class SelectInstallment(val id: UUID, val option: InstallmentOption) : Command() {
            override fun toString(): String = "InstallmentManager.SelectInstallment"
        }

        class SetFinalAmount(val transaction: TransactionInfo) : Command() {
            override fun toString(): String = "InstallmentManager.SetFinalAmount"
        }

        class Failed(val transactionId: UUID, val reason: TransactionFailureReason) : Command() {
            override fun toString(): String = "InstallmentManager.Failed($reason)"
        }
    }
}
