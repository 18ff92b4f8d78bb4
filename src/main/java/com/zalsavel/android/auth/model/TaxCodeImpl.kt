/*
 * A nullable code and label pair that compares by value and crosses an Android Parcel as two
 * strings.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class TaxCodeImpl(
    override val code: String?,
    override val label: String?
) : TaxCode, Parcelable {

    /**
     * Reads code first, then label, matching writeToParcel; a null written by writeString comes
     * back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun equals(other: Any?): Boolean =
        other is TaxCodeImpl && other.code == code && other.label == label

    override fun hashCode(): Int =
        Objects.hash(code, label)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaxCodeImpl> {
        override fun createFromParcel(parcel: Parcel) = TaxCodeImpl(parcel)

        override fun newArray(size: Int): Array<TaxCodeImpl?> =
            arrayOfNulls(size)
    }
}
