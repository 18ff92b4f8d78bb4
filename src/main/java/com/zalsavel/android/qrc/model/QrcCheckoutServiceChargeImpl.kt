/*
 * Holds a service charge and moves it through an Android Parcel. Each nullable number goes out as
 * an Int flag, 1 for present and 0 for null, and its value follows only when it is present. The
 * title string and the non-null quantity are written directly. createFromParcel reads the flags
 * and values back in the same sequence.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
internal class QrcCheckoutServiceChargeImpl(override val title: String?,
                                            override val amount: Long?,
                                            override val percentage: Double?,
                                            override val vatPercentage: Double?,
                                            override val quantity: Double) : QrcCheckout.ServiceCharge() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)

        // For example, a null amount and a percentage of 10.0 write 0, then 1 and 10.0; the reader
        // sees the 0 and skips the long read.
        if (amount != null) {
            dest.writeInt(1)
            dest.writeLong(amount)
        } else {
            dest.writeInt(0)
        }

        if (percentage != null) {
            dest.writeInt(1)
            dest.writeDouble(percentage)
        } else {
            dest.writeInt(0)
        }

        if (vatPercentage != null) {
            dest.writeInt(1)
            dest.writeDouble(vatPercentage)
        } else {
            dest.writeInt(0)
        }

        dest.writeDouble(quantity)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<QrcCheckoutServiceChargeImpl> = object : Parcelable.Creator<QrcCheckoutServiceChargeImpl> {
            override fun createFromParcel(src: Parcel): QrcCheckoutServiceChargeImpl {
                // Each flag read decides whether the following value is read, and arguments run
                // left to right, so this order must match writeToParcel exactly.
                return QrcCheckoutServiceChargeImpl(
                    src.readString(),
                    if (src.readInt() != 0) src.readLong() else null,
                    if (src.readInt() != 0) src.readDouble() else null,
                    if (src.readInt() != 0) src.readDouble() else null,
                    src.readDouble()
                )
            }

            override fun newArray(size: Int): Array<QrcCheckoutServiceChargeImpl?> {
                return arrayOfNulls(size)
            }
        }
    }
}
