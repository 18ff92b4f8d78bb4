/*
 * The outcome of a refund: either the completed QrcPayment or a RefundFailureReason.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.refund.RefundFailureReason

sealed class QrcRefundPaymentResult {
    class Completed(val payment: QrcPayment) : QrcRefundPaymentResult()
    class Failed(val reason: RefundFailureReason) : QrcRefundPaymentResult()
}
