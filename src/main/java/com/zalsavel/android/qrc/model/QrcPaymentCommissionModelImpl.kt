/*
 * Carries the fixed and percentage parts of a commission model and flattens them into a Parcel.
 * Each field is written as an int presence flag, 1 when set and 0 when null, followed by the
 * value, and createFromParcel reads flag and value in the same order; for example fixed = 50 with
 * percentage = null writes 1, 50, 0.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcPaymentCommissionModelImpl(
    override val fixed: Long?,
    override val percentage: Double?
) : QrcPayment.Commission.Model {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (fixed != null) {
            dest.writeInt(1)
            dest.writeLong(fixed)
        } else {
            dest.writeInt(0)
        }

        if (percentage != null) {
            dest.writeInt(1)
            dest.writeDouble(percentage)
        } else {
            dest.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<QrcPaymentCommissionModelImpl> {
        override fun createFromParcel(parcel: Parcel): QrcPaymentCommissionModelImpl {
            return QrcPaymentCommissionModelImpl(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null
            )
        }

        override fun newArray(size: Int): Array<QrcPaymentCommissionModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
