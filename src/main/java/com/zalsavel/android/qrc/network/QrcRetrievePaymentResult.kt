/*
 * The outcome of retrieving a payment: either the completed QrcPayment or a RetrieveFailureReason.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.refund.RetrieveFailureReason

sealed class QrcRetrievePaymentResult {
    class Completed(val payment: QrcPayment) : QrcRetrievePaymentResult()
    class Failed(val reason: RetrieveFailureReason) : QrcRetrievePaymentResult()
}
