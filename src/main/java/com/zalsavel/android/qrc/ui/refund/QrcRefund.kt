/*
 * Carries one refund's type, amounts, reference and transaction id between Android components as a
 * Parcelable.
 */
package com.zalsavel.android.qrc.ui.refund

import android.os.Parcel
import android.os.Parcelable

class QrcRefund(val type: String, val amount: Long, val originalAmount: Long, val reference: String, val transactionId: String): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, because Parcel values are
     * read back by position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeLong(amount)
        dest.writeLong(originalAmount)
        dest.writeString(reference)
        dest.writeString(transactionId)
    }

    class Creator: Parcelable.Creator<QrcRefund> {
        /**
         * Reads in the order writeToParcel writes. The non-null assertions hold for parcels made
         * by writeToParcel, since every string property is non-null.
         */
        override fun createFromParcel(source: Parcel): QrcRefund = QrcRefund(
                type = source.readString()!!,
                amount = source.readLong(),
                originalAmount = source.readLong(),
                reference = source.readString()!!,
                transactionId = source.readString()!!)

        override fun newArray(size: Int): Array<QrcRefund?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QrcRefund> = Creator()
    }

}
