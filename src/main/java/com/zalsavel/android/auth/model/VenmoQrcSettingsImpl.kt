/*
 * Holds two boolean flags and makes them Parcelable: writeToParcel stores each flag as one byte,
 * the Parcel constructor reached through CREATOR reads them back, and equals and hashCode compare
 * both flags.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class VenmoQrcSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean,
) : VenmoQrcSettings {
    override fun equals(other: Any?): Boolean =
        other is VenmoQrcSettingsImpl &&
                other.isEnabled == isEnabled &&
                other.isCheckoutEnabled == isCheckoutEnabled

    override fun hashCode(): Int = Objects.hash(isEnabled, isCheckoutEnabled)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeByte(if (isCheckoutEnabled) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * Reads bytes in the order writeToParcel wrote them, isEnabled then isCheckoutEnabled; any
     * nonzero byte is true, so changing either order alone would swap the flags.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
    )

    companion object CREATOR : Parcelable.Creator<VenmoQrcSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) = VenmoQrcSettingsImpl(parcel)

        override fun newArray(size: Int): Array<VenmoQrcSettingsImpl?> = arrayOfNulls(size)
    }
}
