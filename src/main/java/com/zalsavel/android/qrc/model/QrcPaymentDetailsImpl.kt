/*
 * Holds a transaction id and optional coordinates for a payment and writes them to a Parcel in a
 * fixed order: the id as a nullable string, then a presence flag, then the coordinates inline.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcPaymentDetailsImpl(
    override val transactionId: String?,
    override val coordinates: QrcCoordinates?
) : QrcPayment.Details {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(transactionId)

        if (coordinates != null) {
            dest.writeInt(1)
            // Coordinates are written directly rather than through writeParcelable, so no class
            // name is stored, and the reader must call QrcCoordinates.createFromParcel right after
            // a non-zero flag.
            coordinates.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<QrcPaymentDetailsImpl> {
        override fun createFromParcel(parcel: Parcel): QrcPaymentDetailsImpl {
            return QrcPaymentDetailsImpl(
                parcel.readString(),
                if (parcel.readInt() != 0) QrcCoordinates.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<QrcPaymentDetailsImpl?> {
            return arrayOfNulls(size)
        }
    }
}
