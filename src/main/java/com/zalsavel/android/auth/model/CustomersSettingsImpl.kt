/*
 * Holds one enabled flag, compared by value and parcelled as a single byte.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class CustomersSettingsImpl(
    override val isEnabled: Boolean
) : CustomersSettings {

    /**
     * Only another CustomersSettingsImpl can be equal, unlike the other settings classes, which
     * accept their interface type.
     */
    override fun equals(other: Any?): Boolean = other is CustomersSettingsImpl && other.isEnabled == isEnabled

    override fun hashCode(): Int {
        return Objects.hash(isEnabled)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEnabled) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte()
    )

    internal companion object CREATOR : Parcelable.Creator<CustomersSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) = CustomersSettingsImpl(parcel)

        override fun newArray(size: Int): Array<CustomersSettingsImpl?> = arrayOfNulls(size)
    }
}
