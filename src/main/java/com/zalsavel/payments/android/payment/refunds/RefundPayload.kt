package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable

/**
 * A refund the back end made: amounts in minor units.
 */
class RefundPayload internal constructor(
    val originalAmount: Long,
    val refundedAmount: Long,
    val cardPaymentUUID: String,
    val cardType: String?,
    val maskedPan: String?
) : Parcelable {

    override fun toString(): String = "RefundPayload($cardPaymentUUID, $refundedAmount)"

    /**
     * Fields go out in the order createFromParcel reads them; change both together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(originalAmount)
        parcel.writeLong(refundedAmount)
        parcel.writeString(cardPaymentUUID)
        parcel.writeString(cardType)
        parcel.writeString(maskedPan)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RefundPayload> {
        override fun createFromParcel(parcel: Parcel) =
            RefundPayload(parcel.readLong(), parcel.readLong(), parcel.readString()!!, parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<RefundPayload?> = arrayOfNulls(size)
    }
}

internal class RefundErrorPayload(val code: String)
