/*
 * Holds commission figures for a QR code payment and moves them through an Android Parcel. Each
 * nullable number is written as an int presence flag followed by its value, the id as a nullable
 * string, and the nested model through writeParcelable. createFromParcel reads the same fields
 * back in the same order, so the two methods must change together.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcPaymentCommissionImpl(
    override val totalAmount: Long?,
    override val vatAmount: Long?,
    override val vatRate: Double?,
    override val modelId: String?,
    override val model: QrcPayment.Commission.Model?
) : QrcPayment.Commission {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A flag of 1 means a value follows and 0 means none; the reader tests for non-zero, so a
        // null totalAmount writes only the flag.
        if (totalAmount != null) {
            dest.writeInt(1)
            dest.writeLong(totalAmount)
        } else {
            dest.writeInt(0)
        }

        if (vatAmount != null) {
            dest.writeInt(1)
            dest.writeLong(vatAmount)
        } else {
            dest.writeInt(0)
        }

        if (vatRate != null) {
            dest.writeInt(1)
            dest.writeDouble(vatRate)
        } else {
            dest.writeInt(0)
        }

        dest.writeString(modelId)
        // The model is read back with this class's class loader, so whatever model type is written
        // here must be loadable by it.
        dest.writeParcelable(model, flags)
    }

    companion object CREATOR : Parcelable.Creator<QrcPaymentCommissionImpl> {
        override fun createFromParcel(parcel: Parcel): QrcPaymentCommissionImpl {
            return QrcPaymentCommissionImpl(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readString(),
                parcel.readParcelable(QrcPaymentCommissionImpl::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<QrcPaymentCommissionImpl?> {
            return arrayOfNulls(size)
        }
    }
}
