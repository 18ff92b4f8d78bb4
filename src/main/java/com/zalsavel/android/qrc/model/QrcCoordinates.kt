package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Where the payment was made.
 */
data class QrcCoordinates(val latitude: Double, val longitude: Double) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<QrcCoordinates> {
        /**
         * Arguments are evaluated left to right, so latitude is read first, as it was written.
         */
        override fun createFromParcel(parcel: Parcel): QrcCoordinates = QrcCoordinates(parcel.readDouble(), parcel.readDouble())

        override fun newArray(size: Int): Array<QrcCoordinates?> = arrayOfNulls(size)
    }
}
