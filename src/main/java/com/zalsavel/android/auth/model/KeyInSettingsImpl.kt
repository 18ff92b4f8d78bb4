/*
 * Holds three key-in flags and writes them to an Android Parcel as three bytes, which the Parcel
 * constructor reads back in the same order through CREATOR.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

class KeyInSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean,
    override val isActivated: Boolean
) : KeyInSettings, Parcelable {
    /**
     * The byte order must match writeToParcel: isEnabled, isCheckoutEnabled, then isActivated,
     * where nonzero means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Accepts any KeyInSettings implementation, not only this class, and compares all three flags.
     */
    override fun equals(other: Any?) = other is KeyInSettings &&
        other.isEnabled == isEnabled &&
        other.isCheckoutEnabled == isCheckoutEnabled &&
        other.isActivated == isActivated

    override fun hashCode() = Objects.hash(isEnabled, isCheckoutEnabled, isActivated)

    /**
     * Each flag becomes 1 or 0, so adding a field means adding it here and in the constructor at
     * the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeByte(if (isCheckoutEnabled) 1 else 0)
        parcel.writeByte(if (isActivated) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<KeyInSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) = KeyInSettingsImpl(parcel)

        override fun newArray(size: Int) = arrayOfNulls<KeyInSettingsImpl>(size)
    }
}
