/*
 * Parcelable record of a finished PayPal QR code refund: writeToParcel flattens the five fields in
 * a fixed order and CREATOR rebuilds them in that same order.
 */
package com.zalsavel.android.qrc.paypal.ui.refund

import android.os.Parcel
import android.os.Parcelable

import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType

/**
 * Represents a PayPal refund result
 */
class PayPalQrcRefund(
    val type: PayPalQrcType,
    val amount: Long,
    val originalAmount: Long,
    val reference: String,
    val transactionId: String
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The type is stored by enum constant name, so renaming a constant stops an earlier
        // written name from being read back.
        dest.writeString(type.name)
        dest.writeLong(amount)
        dest.writeLong(originalAmount)
        dest.writeString(reference)
        dest.writeString(transactionId)
    }

    companion object CREATOR : Parcelable.Creator<PayPalQrcRefund> {
        override fun createFromParcel(parcel: Parcel): PayPalQrcRefund {
            // Reads in write order; valueOf throws for an unknown type name, and each !! throws if
            // a null string is read.
            return PayPalQrcRefund(
                type = PayPalQrcType.valueOf(parcel.readString()!!),
                amount = parcel.readLong(),
                originalAmount = parcel.readLong(),
                reference = parcel.readString()!!,
                transactionId = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PayPalQrcRefund?> {
            return arrayOfNulls(size)
        }
    }
}
