/*
 * Sealed set of payment flow states. The class states carry transaction info, plus a transaction,
 * payload, payment or failure reason. toString returns a fixed label, and for Failed the label
 * includes the finish flag, as in "Failed(true)".
 */
package com.zalsavel.android.qrc.ui.payment

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.transaction.QrcTransaction
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionInfo

sealed class QrcPaymentState(private val description: String) {
    override fun toString(): String {
        return description
    }

    object Initial : QrcPaymentState("Initial")
    object Starting : QrcPaymentState("Starting")
    class InProgress(val payload: String, val info: QrcTransactionInfo, val transaction: QrcTransaction) : QrcPaymentState("InProgress")
    class Scanned(val info: QrcTransactionInfo, val transaction: QrcTransaction) : QrcPaymentState("Scanned")
    class Authorizing(val info: QrcTransactionInfo, val transaction: QrcTransaction) : QrcPaymentState("Authorizing")
    /**
     * When finish is true, PaymentFragment keeps its current child instead of showing the failure
     * screen.
     */
    class Failed(val finish: Boolean, val info: QrcTransactionInfo, val reason: QrcTransactionFailureReason) : QrcPaymentState("Failed($finish)")
    class Completed(val info: QrcTransactionInfo, val payment: QrcPayment) : QrcPaymentState("Completed")
    object Invalid : QrcPaymentState("Invalid")
}
