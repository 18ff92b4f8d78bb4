/*
 * Describes how a transaction is refunded, either in full or for a carried amount, and lets each
 * kind travel through a Parcel. The singleton Full writes only a marker int, while Partial writes
 * its amount as one long; each kind has its own CREATOR that reads back what its writeToParcel
 * wrote.
 */
package com.zalsavel.android.qrc.refund

import android.os.Parcel
import android.os.Parcelable

/**
 * Refund type.
 */
sealed class RefundType : Parcelable {

    /**
     * Full refund of a transaction.
     */
    object Full : RefundType() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Full?> = object : Parcelable.Creator<Full?> {
            override fun createFromParcel(parcel: Parcel): Full? {
                // Returns the shared singleton rather than a new instance, so identity checks
                // against Full still hold after unparceling; a zero marker yields null.
                return if (parcel.readInt() != 0) Full else null
            }

            override fun newArray(size: Int): Array<Full?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Partial refund of a transaction.
     */
    class Partial(val amount: Long) : RefundType() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The amount is the only field, so createFromParcel must read exactly one long in this
            // same position.
            dest.writeLong(amount)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Partial> = object : Parcelable.Creator<Partial> {
                override fun createFromParcel(parcel: Parcel): Partial {
                    return Partial(
                        parcel.readLong()
                    )
                }

                override fun newArray(size: Int): Array<Partial?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
