/*
 * Parcelable outcome of a payment flow, so it can travel in bundles: completed with the payment,
 * cancelled, or failed.
 */
package com.zalsavel.android.qrc.ui.payment

import android.os.Parcelable
import com.zalsavel.android.qrc.model.QrcPayment
import kotlinx.android.parcel.Parcelize

sealed class QrcPaymentResult : Parcelable {

    @Parcelize
    class Completed(val payment: QrcPayment) : QrcPaymentResult()

    @Parcelize
    class Cancelled : QrcPaymentResult()

    @Parcelize
    class Failed : QrcPaymentResult()

    companion object {}
}
