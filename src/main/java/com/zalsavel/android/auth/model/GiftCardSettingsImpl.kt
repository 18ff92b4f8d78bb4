/*
 * Holds two gift-card flags and carries them across an Android Parcel as one byte per flag.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class GiftCardSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean
) : GiftCardSettings, Parcelable {
    /**
     * Reads the flags in the order writeToParcel writes them, and any nonzero byte counts as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Equal only to another GiftCardSettingsImpl whose two flags both match, which agrees with
     * hashCode.
     */
    override fun equals(other: Any?) = other is GiftCardSettingsImpl &&
        other.isEnabled == isEnabled &&
        other.isCheckoutEnabled == isCheckoutEnabled

    override fun hashCode() = Objects.hash(isEnabled, isCheckoutEnabled)

    /**
     * Writes 1 or 0 for each flag, with isEnabled first.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeByte(if (isCheckoutEnabled) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<GiftCardSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) = GiftCardSettingsImpl(parcel)

        override fun newArray(size: Int) = arrayOfNulls<GiftCardSettingsImpl>(size)
    }
}
