package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcCheckoutProductDiscountImpl(
    override val amount: Long?,
    override val percentage: Double?
) : QrcCheckout.Product.Discount() {

    override fun describeContents() = 0

    // Same layout as QrcCheckoutDiscountImpl: a presence marker before each nullable number.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 and the value, or 0 alone; the reads below use this order.
        amount?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        percentage?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QrcCheckoutProductDiscountImpl> {
            // Reads follow the write order: marker, amount, marker, percentage; changing one side
            // breaks the other.
            override fun createFromParcel(parcel: Parcel) = QrcCheckoutProductDiscountImpl(
                amount = if (parcel.readInt() != 0) parcel.readLong() else null,
                percentage = if (parcel.readInt() != 0) parcel.readDouble() else null
            )

            override fun newArray(size: Int): Array<QrcCheckoutProductDiscountImpl?> = arrayOfNulls(size)
        }
    }
}
